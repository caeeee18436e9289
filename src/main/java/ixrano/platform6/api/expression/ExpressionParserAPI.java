/*
 * Loads every sys_expression row in one query, ordered by group_order then order_by. It then
 * buckets the rows by group name, keeping that order within and across groups. The static method
 * gets JdbcTemplate through SpringFactory on each call and keeps no cached state.
 */
package ixrano.platform6.api.expression;

import ixrano.platform6.api.expression.dto.SysExpression;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

// The macro expressions offered in the expression editor, read from sys_expression.
public interface ExpressionParserAPI {

    // the expressions by group name, groups and expressions in their order
    static Map<String, List<SysExpression>> getGroupMap() {
        JdbcTemplate jdbcTemplate = SpringFactory.getBean(JdbcTemplate.class);
        List<SysExpression> list = jdbcTemplate.query(
                "select id, group_name, marco_name, marco_exp, marco_desc from sys_expression order by group_order, order_by",
                new BeanPropertyRowMapper<SysExpression>(SysExpression.class));
        // LinkedHashMap keeps groups in the order of their first row; for example, rows A1, B1, A2
        // give {A:[A1, A2], B:[B1]}.
        Map<String, List<SysExpression>> map = new LinkedHashMap<String, List<SysExpression>>();
        for (SysExpression expression : list) {
            // A null group name becomes a key of its own, since LinkedHashMap accepts null keys.
            List<SysExpression> group = map.get(expression.getGroupName());
            if (group == null) {
                group = new ArrayList<SysExpression>();
                map.put(expression.getGroupName(), group);
            }
            group.add(expression);
        }
        return map;
    }
}
