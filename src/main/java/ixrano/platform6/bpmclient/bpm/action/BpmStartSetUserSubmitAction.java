/*
 * Batch-submits new process starts: it forwards the form data and the chosen users for each step
 * to the bpmengine REST service, then records process and task messages for each id that comes
 * back. Every failure, including a non-200 reply, is caught and reported as flag "false" with an
 * error text, so the endpoint always answers with a JSON map and never throws.
 */
package ixrano.platform6.bpmclient.bpm.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/bpm/bpmStartSetUserSubmitAction")
public class BpmStartSetUserSubmitAction {
	@Autowired
	private BpmOperateService bpmOperateService;

	/***************************************************************************
	 * 
	 * @Title: doBatchstartsetusersubmit
	 * @Description:<br>
	 *                      功能简述:新预约批量提交<br>
	 *                      实现逻辑:<br>
	 *                      1,Rest请求<br>
	 * @Return Map<String, String>
	 * @param request
	 ****************************************************************************/
	@RequestMapping("/doBatchstartsetusersubmit")
	@ResponseBody
	public Map<String, String> doBatchstartsetusersubmit(
			HttpServletRequest request) {
		// The response map always carries "flag"; it carries "error" only on failure.
		Map<String, String> map = new HashMap<String, String>();
		String url;
		try {
			Map<String, String> args = new HashMap<String, String>();
			args.put("userId",
					SessionHelper.getLoginSysUserId(request));
			args.put("deptId", bpmOperateService.getCurrentDeptId(request));
			args.put("processDefId", request.getParameter("processDefId"));
			args.put("formCode", request.getParameter("formCode"));
			args.put("serviceName", request.getParameter("serviceName"));
			args.put("jsonString", request.getParameter("jsonString"));
			// taskUser must be a JSON object of string keys to string values; a missing or
			// malformed parameter ends in the catch block with flag "false".
			Map<String, String> taskUser = JSON.parseObject(
					request.getParameter("taskUser"),
					new TypeReference<Map<String, String>>() {
					});
			// Each value is rewritten in place through the entry, so the map serialized below
			// holds the converted user strings rather than the raw input.
			for (Map.Entry<String, String> entry : taskUser.entrySet()) {
				String selectUsers;
				ObjectMapper objectMapper = new ObjectMapper();
				selectUsers = bpmOperateService.getStepUserDefinedStrs(
						entry.getValue(), objectMapper);
				entry.setValue(selectUsers);
			}
			args.put("taskUser", JSON.toJSONString(taskUser));

			url = RestClientConfig.getRestHost("bpmengine")
					+ "/api/bpm/bpmengine/bpmStartSetUserSubmitRest/doBatchstartsetusersubmit/v1";
			// The engine's reply body is expected to be a list of id strings.
			ResponseMsg<List<String>> responseMsg  = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<String>>>() {
            });

			// The return code is compared as the text "200".
			if (responseMsg.getRetCode().equals("200")) {
				List<String> ids = responseMsg.getResponseBody();
				for (String id : ids) {
					// Records message data for each returned id; an exception here skips the flag
					// "true" and turns the whole reply into a failure, even though the engine has
					// already accepted the batch.
					bpmOperateService.setProcinstAndTaskMessage(id + "", null,
							null);
				}
				map.put("flag", "true");
			} else {
				// Turns an engine error into an exception so the single catch block below handles
				// it, and its error description becomes the message.
				throw new Exception(responseMsg.getErrorDesc());
			}
		} catch (Exception e) {
			map.put("flag", "false");
			// The exception message is appended after a fixed failure prefix; for a null message
			// the text ends in "null".
			map.put("error", "操作失败：" + e.getMessage());
		}

		return map;
	}
}
