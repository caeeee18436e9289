/*
 * Serves an expression-picking page and the lazily loaded tree it shows. The page view receives
 * the value and processId given to it. Tree requests post an id: "root" yields one parent node per
 * group key in ExpressionParserAPI's group map, and any other id yields one leaf per non-null
 * expression in that group.
 */
package ixrano.platform6.expr;

import ixrano.platform6.api.expression.ExpressionParserAPI;
import ixrano.platform6.api.expression.dto.SysExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("bpm/business")
public class SysExpressionAction {
    /**
     * 打开表达式页面
     */
    @RequestMapping(value="/expr", method = RequestMethod.GET)
    public ModelAndView getExpr(String value,String processId) {
        ModelAndView mv = new ModelAndView();
        mv.addObject("value", value);
        mv.addObject("processId", processId);
        mv.setViewName("ixrano/platform6/expr/expr");

        return mv;
    }

    /**
     * 获得表达式树
     * @param id
     * @return
     */
    @RequestMapping(value="/getExprTreeJsonData", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getExprTreeJsonData(String id) {
        List<Map<String, Object>> datas = new ArrayList<>();
        // A request without id leaves id null, so equals throws NullPointerException here.
        if (id.equals("root")) {
            Map<String, List<SysExpression>> map = ExpressionParserAPI.getGroupMap();
            for (String key : map.keySet()){
                Map<String, Object> node = new HashMap<>();
                node.put("id", key);
                node.put("name", key);
                // Group nodes carry no children; a later request posting this key as id fetches
                // them through the else branch.
                node.put("isParent", true);
                node.put("zAsync", true);
                datas.add(node);
            }
        } else {
            // An id matching no group makes get return null, and the loop below then throws.
            List<SysExpression> list = ExpressionParserAPI.getGroupMap().get(id);
            for (SysExpression data : list) {
                if (data != null) {
                    Map<String, Object> node = new HashMap<>();
                    node.put("id", data.getMarcoExp());
                    node.put("name", data.getMarcoExp());
                    node.put("isParent", false);
                    // A name "A" with description "B" gives the title "【A】--B".
                    node.put("title", "【"+data.getMarcoName()+"】--"+data.getMarcoDesc());
                    node.put("iconSkin", "icon");
                    datas.add(node);
                }
            }
        }
        return datas;
    }
}
