/*
 * Fetches per-day report counts from the bpmengine REST service. Each method wraps the caller's
 * condition map in a Muti1Bean and posts it to its own endpoint under REST_URL. It returns the
 * body as a list of rows, each a String-keyed map of Object values. A code other than "200" throws
 * Exception with the server's error description.
 */
package ixrano.platform6.bpmreform.bpmbusiness.service.impl;

import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessReportService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

@Service
public class BusinessReportServiceImpl implements BusinessReportService {
    private static final String REST_URL = "/api/bpm/bpmengine/reform";

    @Override
    public List<Map<String, Object>> getAcceptTaskCountByDay(Map<String, String> conditionMap) throws Exception{
        // The condition map is passed through unchanged; no keys are checked or defaulted here, so
        // an empty map is posted as it is.
        Muti1Bean<Map<String, String>> args = new Muti1Bean<Map<String, String>>(conditionMap);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getAcceptTaskCountByDay/v1";
        // Row values are typed Object, so callers must check or cast each value they read.
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public List<Map<String, Object>> getCompleteTaskCountByDay(Map<String, String> conditionMap) throws Exception {
        Muti1Bean<Map<String, String>> args = new Muti1Bean<Map<String, String>>(conditionMap);
        // Same request shape as getAcceptTaskCountByDay; only the action segment of the URL
        // differs.
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getCompleteTaskCountByDay/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    @Override
    public List<Map<String, Object>> getFinishedProcessCountByDay(Map<String, String> conditionMap) throws Exception{
        Muti1Bean<Map<String, String>> args = new Muti1Bean<Map<String, String>>(conditionMap);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getFinishedProcessCountByDay/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {});
        // On a "200" code the body is returned as it is, so a null body would reach the caller as
        // null rather than an empty list.
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

}
