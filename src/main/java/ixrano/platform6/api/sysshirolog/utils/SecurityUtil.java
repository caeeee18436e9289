package ixrano.platform6.api.sysshirolog.utils;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

// Request-related security helpers.
public class SecurityUtil {

    private SecurityUtil() {
    }

    // True when the current request comes from Internet Explorer 6 or 7 (or IE in IE7 compatibility
    // mode), which gets the older grid answer; false outside a request.
    public static boolean fixieBrowser$IE_67() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return false;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String userAgent = request.getHeader("User-Agent");
        return userAgent != null && (userAgent.contains("MSIE 6.0") || userAgent.contains("MSIE 7.0"));
    }
}
