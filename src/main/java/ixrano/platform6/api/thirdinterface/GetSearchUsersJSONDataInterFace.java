package ixrano.platform6.api.thirdinterface;

import javax.servlet.http.HttpServletRequest;

// Extension point: business code may supply the user search JSON of the actor selector; the first bean found is used.
public interface GetSearchUsersJSONDataInterFace {

    String execute(String searchType, String searchContent, String secretLevel, String searchCondition,
            HttpServletRequest request);
}
