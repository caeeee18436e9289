/*
 * Renders the portal page that lists the logged-in user's focused tasks, one page at a time,
 * through BpmDisplayService.getFocusedTask. Paging values come from the request, and the filter is
 * fixed apart from the user id taken from the session.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/attention")
public class BusinessAttentionAction {

    @Autowired
    private BpmDisplayService bpmDisplayService;

    /**
     * 门户 我关注的事务 展示表格
     *
     * @param request Http请求
     * @return 页面
     * @throws Exception 异常
     */
    @RequestMapping(value = "/portal/attention", method = RequestMethod.GET)
    public ModelAndView processStartView(HttpServletRequest request)
        throws Exception {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/attention/attentionPage");
        String pageNoString = ServletRequestUtils.getStringParameter(request, "pageNo", "1");
        String pageSizeString = ServletRequestUtils.getStringParameter(request, "pageSize", "10");
        // A page number or size of "0" falls back to 1 and 10. Any other value goes straight to
        // parseInt, so pageSize "20" gives 20, while a non-numeric value throws
        // NumberFormatException.
        int pageNo = Integer.parseInt((pageNoString.equals("0")) ? "1" : pageNoString);
        int pageSize = Integer.parseInt((pageSizeString.equals("0")) ? "10" : pageSizeString);
        request.getParameter("tabType");
        // The filter selects unfinished tasks (taskFinished "0") of taskType "0" for the session
        // user.
        Map<String, String> annentionParameter = new HashMap<String, String>();
        annentionParameter.put("userId", SessionHelper.getLoginSysUserId(request));
        annentionParameter.put("taskFinished", "0"); // 未完成
        annentionParameter.put("taskType", "0");
        Map<String, Object> attentionRmap = bpmDisplayService.getFocusedTask(pageNo, pageSize, annentionParameter);
        // A null result still renders, with a zero total and an empty row list.
        if (attentionRmap != null) {
            // total is cast straight to Integer, so the service must put an Integer under "total".
            Integer total = (Integer) attentionRmap.get("total");
            mv.addObject("todoTotal", total);
            mv.addObject("todoRows", attentionRmap.get("rows"));
        } else {
            mv.addObject("todoTotal", 0);
            mv.addObject("todoRows", new ArrayList());
        }
        return mv;
    }

}
