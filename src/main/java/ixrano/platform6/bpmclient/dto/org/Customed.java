package ixrano.platform6.bpmclient.dto.org;

/**
 * @Description 用户自定义参数
 */
public interface Customed{
    /**
     * 获取id
     * @return
     */
    String getId();

    /**
     * Each setter pairs with the getter documented above it. Every value, including the isMulti
     * and isDefault flags, is held as a String.
     */
    void setId(String id);

    /**
     * 获取用户的组织id
     * @return
     */
    String getOrgId();
    void setOrgId(String orgId);

    /**
     * 获取用户id
     * @return
     */
    String getUserId();
    void setUserId(String userId);

    /**
     * 获取key
     * @return
     */
    String getKey();
    void setKey(String key);

    /**
     * 获取值
     * @return
     */
    String getValue();
    void setValue(String value);

    /**
     * 是否为多值类型
     * @return
     */
    String getIsMulti();
    void setIsMulti(String isMulti);

    /**
     * 是否为默认
     * @return
     */
    String getIsDefault();
    void setIsDefault(String isDefault);

    /**
     * 获取应用系统
     * @return
     */
    String getSysAppId();
    void setSysAppId(String sysAppId);

    /**
     * 获取用户名
     * @return
     */
    String getOrgIdentity();
    void setOrgIdentity(String orgIndentity);
}
