package ixrano.platform6.core.web;

import org.springframework.web.servlet.RequestToViewNameTranslator;

import javax.servlet.http.HttpServletRequest;

/** A handler that names no view answers its model as JSON: its view is the "jsonView" bean. */
public class JsonViewNameTranslator implements RequestToViewNameTranslator {
    public static final String JSON_VIEW = "jsonView";

    @Override
    public String getViewName(HttpServletRequest request) {
        return JSON_VIEW;
    }
}
