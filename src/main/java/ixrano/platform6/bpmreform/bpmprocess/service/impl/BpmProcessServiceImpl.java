/*
 * Forwards process-history and role-permission queries to the remote engine service, one REST POST
 * per method. Each method wraps its arguments in a Muti1Bean or Muti2Bean and builds the URL from
 * the host configured for "bpmengine", the REST_URL prefix, its own method name and a "v1" suffix.
 * It then calls RestClient.doPost and reads the reply as a ResponseMsg. Only a retCode of "200"
 * returns the body; any other code becomes an Exception carrying errorDesc.
 */
package ixrano.platform6.bpmreform.bpmprocess.service.impl;

import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;
import ixrano.platform6.bpmreform.bpmprocess.service.BpmProcessService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * <p> 流程业务处理实现类</p>
 */
@Service
public class BpmProcessServiceImpl implements BpmProcessService {

    /**
     * Path prefix shared by all four endpoints; the count call, for example, posts to the
     * configured host plus this prefix plus "/getHistProcessCount/v1".
     */
    private static final String REST_URL = "/api/bpm/bpmengine/reform";

    /**
     * 根据条件查询结果分页显示（参数：页数，表单分类,排序字段)
     *
     * @param queryRequest 查询参数
     * @return 结构集
     */
    @Override
    public QueryRespBean<ProcessInstanceInfo> searchHistProcessByPage(QueryReqBean<ProcessInstanceInfo> queryRequest, String sortString) throws Exception {
        // The query and the sort string travel together in one request body, as the first and
        // second members of the bean.
        Muti2Bean<QueryReqBean<ProcessInstanceInfo>,String> args = new Muti2Bean<>(queryRequest,sortString);
        String url = RestClientConfig.getRestHost("bpmengine") +
                REST_URL + "/"
                + "searchHistProcessByPage" + "/" + "v1";
        // The anonymous GenericType subclass keeps the nested generic type at run time, so the
        // body is read back as a QueryRespBean of ProcessInstanceInfo and not as an untyped
        // structure.
        ResponseMsg<QueryRespBean<ProcessInstanceInfo>> responseMsg = RestClient.doPost(url, args,
                new GenericType<ResponseMsg<QueryRespBean<ProcessInstanceInfo>>>() {});
        // Success is a text comparison against "200", so the code must be exactly that string;
        // every other value takes the exception branch.
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据条件计算总条数
     *
     * @param processInstanceInfo 查询参数
     * @return 总条数
     */
    @Override
    public int getHistProcessCount(ProcessInstanceInfo processInstanceInfo) throws Exception {
        Muti1Bean<ProcessInstanceInfo> args = new Muti1Bean<>(processInstanceInfo);
        String url = RestClientConfig.getRestHost("bpmengine") +
                REST_URL + "/" +
                "getHistProcessCount" + "/" + "v1";
        // The body is read as an Integer here and unboxed into the int return value.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, args,
                new GenericType<ResponseMsg<Integer>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据角色ids获取有权限的流程定义Id
     *
     * @param roleIds 角色Id
     */
    @Override
    public List<String> getProDefIdByRoles(List<String> roleIds) throws Exception {
        // The role id list is the single member of the bean; getCatalogIdByRoles below follows the
        // same steps and differs only in its path segment.
        Muti1Bean<List<String>> args = new Muti1Bean<>(roleIds);
        String url = RestClientConfig.getRestHost("bpmengine") +
                REST_URL + "/"
                + "getProDefIdByRoles" + "/" + "v1";
        ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, args,
                new GenericType<ResponseMsg<List<String>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据角色获取有权限的流程分类
     *
     * @param roleIds 角色Id
     * @return 分类Id
     */
    @Override
    public List<String> getCatalogIdByRoles(List<String> roleIds) throws Exception {
        Muti1Bean<List<String>> args = new Muti1Bean<>(roleIds);
        String url = RestClientConfig.getRestHost("bpmengine") +
                REST_URL + "/"
                + "getCatalogIdByRoles" + "/" + "v1";
        ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, args,
                new GenericType<ResponseMsg<List<String>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }
}
