/*
 * Fetches process levels, sub-process lists, historical process instances and related records from
 * the bpmengine REST service. Most methods wrap their single String argument in a Muti1Bean and
 * post it to a path under REST_URL. The related-record lookup instead posts the bare string to a
 * path under the bpmExtProcess prefix. Every method returns the response body on a "200" code and
 * otherwise throws Exception with the server's error description.
 */
package ixrano.platform6.bpmreform.bpmbusiness.service.impl;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.bpmreform.bpmbusiness.service.BpmdomainService;
import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

@Service
public class BpmdomainServiceImpl implements BpmdomainService {
    /**
     * Same prefix value as BusinessReportServiceImpl uses; the two classes differ only in the
     * action segment appended after it.
     */
    private static final String REST_URL = "/api/bpm/bpmengine/reform";

    @Override
    public BpmExtProcessLevel getProcessLevel(String entryId) throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessLevel/v1";
        // The id is wrapped in a Muti1Bean instead of being posted bare, the same form used by
        // every method here except selectRelatedByProcInstId.
        Muti1Bean<String> bean = new Muti1Bean<String>(entryId);
        ResponseMsg<BpmExtProcessLevel> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<BpmExtProcessLevel>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public List<BpmExtProcessLevel> getSubProcessList(String parentEntryId) throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getSubProcessList/v1";
        Muti1Bean<String> bean = new Muti1Bean<String>(parentEntryId);
        // The GenericType names List of BpmExtProcessLevel, so each element is read as that type;
        // without the anonymous subclass the element type would be erased at runtime.
        ResponseMsg<List<BpmExtProcessLevel>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<List<BpmExtProcessLevel>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public ProcessInstanceInfo getHistProcessByProcInstId(String procInstId) throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getHistProcessByProcInstId/v1";
        Muti1Bean<String> bean = new Muti1Bean<String>(procInstId);
        ResponseMsg<ProcessInstanceInfo> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<ProcessInstanceInfo>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public List<BpmExtProcessShip> selectRelatedByProcInstId(String procInstId) throws Exception {
        // This path is written out in full with the bpmExtProcess prefix, not REST_URL, so
        // changing REST_URL does not move this endpoint.
        String url = RestClientConfig.getRestHost("bpmengine") + "/api/bpm/bpmengine/bpmExtProcess/selectRelatedByProcInstId/v1";
        // procInstId is posted as a bare string here, unlike the other methods in this class,
        // which wrap their argument in a Muti1Bean.
        ResponseMsg<List<BpmExtProcessShip>> responseMsg = RestClient.doPost(url, procInstId, new GenericType<ResponseMsg<List<BpmExtProcessShip>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public BpmExtProcessLevel getProcessLevelTree(String entryId) throws Exception {
        // Takes the same entryId and returns the same type as getProcessLevel, but calls a
        // separate endpoint.
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessLevelTree/v1";
        Muti1Bean<String> bean = new Muti1Bean<String>(entryId);
        ResponseMsg<BpmExtProcessLevel> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<BpmExtProcessLevel>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }
}
