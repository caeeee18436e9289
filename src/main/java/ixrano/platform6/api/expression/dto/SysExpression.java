/*
 * Bean for one sys_expression row, filled by BeanPropertyRowMapper. The mapper matches columns
 * such as group_name and marco_exp to these properties by name, so it needs the public no-argument
 * constructor and one setter per column.
 */
package ixrano.platform6.api.expression.dto;

import java.io.Serializable;

// A macro expression offered in the expression editor, in a named group: the row of sys_expression.
public class SysExpression implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The key that ExpressionParserAPI.getGroupMap buckets rows by; rows with equal names land in
     * one list.
     */
    private String groupName;
    private String marcoName;
    private String marcoExp;
    private String marcoDesc;

    public SysExpression() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMarcoName() {
        return marcoName;
    }

    public void setMarcoName(String marcoName) {
        this.marcoName = marcoName;
    }

    public String getMarcoExp() {
        return marcoExp;
    }

    public void setMarcoExp(String marcoExp) {
        this.marcoExp = marcoExp;
    }

    public String getMarcoDesc() {
        return marcoDesc;
    }

    public void setMarcoDesc(String marcoDesc) {
        this.marcoDesc = marcoDesc;
    }
}
