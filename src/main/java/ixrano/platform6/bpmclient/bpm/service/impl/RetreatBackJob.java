/*
 * Asks the engine to retreat one form on behalf of a user and department. The three values are
 * sent as a `Muti3Bean` to the operate endpoint's `doBatchRetreat` method.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.concurrent.Callable;

import javax.ws.rs.core.GenericType;

public class RetreatBackJob implements Callable<String>
{

    public static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";
    private String userId;

    private String deptId;

    private String formId;

    public RetreatBackJob(String userId,String deptId,String formId) {
        this.userId = userId;
        this.deptId = deptId;
        this.formId = formId;
    }

    @Override public String call() throws Exception
    {

        // Defaults to "failed:" plus the form id, for example "failed:F1". A non-200 reply
        // therefore returns this marker, which the batch caller treats as a failure.
        String result = "failed:"+formId;

        Muti3Bean<String, String, String> args = new Muti3Bean();
        args.setDto1(formId);
        args.setDto2(userId);
        args.setDto3(deptId);
        String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL
                + "/doBatchRetreat/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>(){});
        if (responseMsg.getRetCode().equals("200"))
        {
            // On "200" the engine's own text is returned as-is, and it may itself begin with
            // "failed:".
            result = responseMsg.getResponseBody();

        }
        return result;
    }
}
