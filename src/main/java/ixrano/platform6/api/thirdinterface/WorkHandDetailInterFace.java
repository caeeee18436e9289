package ixrano.platform6.api.thirdinterface;

import org.springframework.web.servlet.ModelAndView;

import javax.servlet.http.HttpServletRequest;

// Extension point: business code may render the work handover detail page itself; the first bean found is used.
public interface WorkHandDetailInterFace {

    ModelAndView execute(HttpServletRequest request) throws Exception;
}
