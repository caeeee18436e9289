// Stand-in for the platform's sign-in: signs in the user named by the request parameter loginUserId, read from the platform database.
package ixrano.platform6.stubs.signin;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * With the parameter loginUserId, puts the user and the user's chief department, organisation, language and
 * the application into the session (the attributes SessionHelper reads); an unknown user gets 401.
 * Without the parameter the request passes and the session keeps whoever signed in before.
 */
public class LoginUserFilter implements Filter {

    private FilterConfig filterConfig;

    @Override
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String loginUserId = request.getParameter("loginUserId");
        if (loginUserId != null && !loginUserId.isEmpty()) {
            WebApplicationContext context =
                    WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig.getServletContext());
            SysUser user = context.getBean(SysUserAPI.class).getSysUserById(loginUserId);
            if (user == null) {
                HttpServletResponse response = (HttpServletResponse) res;
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setContentType("text/plain;charset=UTF-8");
                response.getWriter().write("Unknown user: no such user in the platform database.");
                return;
            }
            signIn(request, context, user);
        }
        chain.doFilter(req, res);
    }

    private void signIn(HttpServletRequest request, WebApplicationContext context, SysUser user) {
        HttpSession session = request.getSession(false);
        if (session != null && !user.getId().equals(session.getAttribute(SessionHelper.USER_ID))) {
            session.invalidate();
        }
        session = request.getSession(true);
        SysDept chiefDept = context.getBean(SysUserDeptPositionAPI.class).getChiefDeptBySysUserId(user.getId());
        SysApplication application = context.getBean(SysApplicationAPI.class).getCurrentApplication();
        session.setAttribute(SessionHelper.USER_ID, user.getId());
        session.setAttribute(SessionHelper.LOGIN_USER, user);
        session.setAttribute(SessionHelper.DEPT_ID, chiefDept == null ? null : chiefDept.getId());
        session.setAttribute(SessionHelper.ORG_IDENTITY, chiefDept == null ? null : chiefDept.getOrgIdentity());
        session.setAttribute(SessionHelper.LANGUAGE_CODE,
                user.getLanguageCode() == null ? SessionHelper.DEFAULT_LANGUAGE_CODE : user.getLanguageCode());
        session.setAttribute(SessionHelper.APPLICATION_ID, application == null ? null : application.getId());
    }

    @Override
    public void destroy() {
    }
}
