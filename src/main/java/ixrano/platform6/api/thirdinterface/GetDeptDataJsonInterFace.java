package ixrano.platform6.api.thirdinterface;

import javax.servlet.http.HttpServletRequest;

// Extension point: business code may supply the department tree JSON of the actor selector; the first bean found is used.
public interface GetDeptDataJsonInterFace {

    String execute(HttpServletRequest request, String nodeType, String id, String para, String secretLevel,
            String filterUser, String formId) throws Exception;
}
