package ixrano.platform6.core.web;

import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/** The model as JSON, unless the handler has already written its answer through the response's writer. */
public class JsonView extends MappingJackson2JsonView {

    @Override
    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            response.getOutputStream();
        } catch (IllegalStateException writerInUse) {
            return;
        }
        super.render(model, request, response);
    }
}
