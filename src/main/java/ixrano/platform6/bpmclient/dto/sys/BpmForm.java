package ixrano.platform6.bpmclient.dto.sys;

/**
 * @Description BpmForm
 */
public interface BpmForm {

    /**
     * Both the id and the form code are strings and are exposed separately.
     */
    public String getId();
    public void setId(String id);
    /**
     * @return formCode
     * @Description 获取表单code
     */
    public String getFormCode();
    public void setFormCode(String formCode);

    /**
     *
     * @param formUrl
     * Description    设置表单路径
     */
    public void setFormUrl(String formUrl);
    /**
     * @return formName
     * @Description 获取表单名称
     */
    public String getFormName();
    /**
     * The form name is independent of the form code and URL.
     */
    public void setFormName(String formName);

    /**
     * @return formUrl
     * @Description 获取表单路径
     */
    public String getFormUrl();


    /**
     *
     * @param formType
     * Description  设置表单类型（html,jsp.js）
     */
    public void setFormType(String formType);
    /**
     * @return formType
     * @Description 获取表单类型（html,jsp.js）
     */
    public String getFormType();

    /**
     * @return
     * @Description 获取表单字段是否代理
     */
    public String getIsProxy();
    /**
     * The proxy flag is stored as text, not boolean, so callers compare string values.
     */
    public void setIsProxy(String isProxy);

    /**
     * @param appId
     * @Description 设置所属应用
     */
    public void setAppId(String appId);

    /**
     * @return
     * @Description 获取所属应用id
     */
    String getAppId();
    /**
     * @return
     * @Description 获取表单备注
     */
    public String getRemark();
    /**
     * @param remark
     * @Description 设置表单备注
     */
    public void setRemark(String remark);

}
