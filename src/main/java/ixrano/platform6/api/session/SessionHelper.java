/*
 * Every getter goes through getAttribute, which reads one named attribute from the existing HTTP
 * session. It returns null when there is no request or no session, and it never creates a session.
 * The overloads without a request take the current thread's request from Spring's
 * RequestContextHolder, so on threads outside a web request they yield null, or the default
 * language. Values are cast to the expected type, so an attribute stored under another type fails
 * with ClassCastException.
 */
package ixrano.platform6.api.session;

import ixrano.platform6.api.sysuser.dto.SysUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

// Reads the signed-in user's data from the session attributes that the sign-in sets.
public class SessionHelper {

    /**
     * Attribute names shared with the sign-in code; renaming one here stops reads of values stored
     * under the old name.
     */
    public static final String USER_ID = "userId";
    public static final String LOGIN_USER = "CURRENT_LOGINUSER";
    public static final String DEPT_ID = "CURRENT_DEPT_ID";
    public static final String ORG_IDENTITY = "CURRENT_ORG_IDENTITY";
    public static final String LANGUAGE_CODE = "CURRENT_LANGUAGE_CODE";
    public static final String APPLICATION_ID = "CURRENT_APPLICATION_ID";

    // the language when the session names none
    public static final String DEFAULT_LANGUAGE_CODE = "zh_CN";

    public static String getLoginSysUserId(HttpServletRequest request) {
        return (String) getAttribute(request, USER_ID);
    }

    public static SysUser getLoginSysUser(HttpServletRequest request) {
        return (SysUser) getAttribute(request, LOGIN_USER);
    }

    public static String getCurrentDeptId(HttpServletRequest request) {
        return (String) getAttribute(request, DEPT_ID);
    }

    public static String getCurrentOrgIdentity(HttpServletRequest request) {
        return (String) getAttribute(request, ORG_IDENTITY);
    }

    public static String getCurrentOrgIdentity() {
        return getCurrentOrgIdentity(currentRequest());
    }

    public static String getCurrentLanguageCode() {
        String languageCode = (String) getAttribute(currentRequest(), LANGUAGE_CODE);
        // Falls back only when the attribute is absent (null); any stored value is returned
        // unchanged.
        return languageCode == null ? DEFAULT_LANGUAGE_CODE : languageCode;
    }

    public static String getApplicationId() {
        return (String) getAttribute(currentRequest(), APPLICATION_ID);
    }

    // the request of the current thread, null outside a request
    private static HttpServletRequest currentRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // RequestContextHolder can hold non-servlet attributes or none, so anything other than
        // ServletRequestAttributes counts as no request.
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    private static Object getAttribute(HttpServletRequest request, String name) {
        if (request == null) {
            return null;
        }
        // getSession(false) returns null instead of creating a session, so reading never starts a
        // session as a side effect.
        HttpSession session = request.getSession(false);
        return session == null ? null : session.getAttribute(name);
    }
}
