/*
 * Web endpoints that start batch handling of workflow tasks for the logged-in user and report
 * batch progress. The start endpoints split comma-separated id lists, hand a worker to the shared
 * BPM thread pool and return at once; progress is read from BatchHandleTempCache under the same
 * user id.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.core.threadPool.BpmThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/batchhandle")
public class BatchHandleAction{

	@RequestMapping("/getBatchHandleInfo")
	public ModelAndView getBatchHandleInfo(HttpServletRequest request){
		ModelAndView mav = new ModelAndView();
		String userId = SessionHelper.getLoginSysUserId(request);
		// The cached triple is [total, success count, error count]; it is copied so the model
		// holds a snapshot, not the list reduce keeps changing.
		List<Integer> list = BatchHandleTempCache.get(userId);
		if(list != null && list.size() == 3){
			List<Integer> result = new ArrayList<Integer>();
			result.add(list.get(0));
			result.add(list.get(1));
			result.add(list.get(2));
			mav.addObject("result", result);
		}
		// Once the batch is flagged successful, the entry is dropped after this read, so the final
		// counts are returned once and the next call finds nothing.
		if(BatchHandleTempCache.isSuccess(userId)){
			BatchHandleTempCache.remove(userId);
		}
		return mav;
	}
	
	@RequestMapping("/doBatchRead")
	public ModelAndView doBatchRead(HttpServletRequest request, String entryIds, String executionIds, String taskIds){
		ModelAndView mav = new ModelAndView();
		String[] entryIdArr = entryIds.split(",");
		String[] taskIdArr = taskIds.split(",");
		String userId = SessionHelper.getLoginSysUserId(request);
		DoBatchRead doBatchRead = new DoBatchRead(entryIdArr, taskIdArr, userId, request.getSession().getId());
		ExecutorService service = BpmThreadManager.getExecutorService();
		service.execute(doBatchRead);
		return mav;
	}
	
	
	@RequestMapping("/doBatchHandle")
	public ModelAndView doBatchHandle(HttpServletRequest request, String entryIds, String executionIds, String taskIds){
		ModelAndView mav = new ModelAndView();
		String[] entryIdArr = entryIds.split(",");
		String[] executionIdArr = executionIds.split(",");
		String[] taskIdArr = taskIds.split(",");
		String userId = SessionHelper.getLoginSysUserId(request);
		String deptId = SessionHelper.getCurrentDeptId(request);
		// Every task in the batch gets the same fixed comment text and the user's current
		// department.
		DoBatchHandle doBatchHandle = new DoBatchHandle(entryIdArr, executionIdArr, taskIdArr, userId, deptId, "同意", request.getSession().getId());
		ExecutorService service = BpmThreadManager.getExecutorService();
		service.execute(doBatchHandle);
		return mav;
	}
}
