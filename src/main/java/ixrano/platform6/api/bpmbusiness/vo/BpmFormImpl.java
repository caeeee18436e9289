/*
 * Implements the BpmForm contract as a plain bean: each accessor the interface declares is backed
 * by one private String field, with no checks or conversion. Being Serializable, it can be stored
 * or sent as is, and it adds no behaviour beyond storage.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import ixrano.platform6.bpmclient.dto.sys.BpmForm;
import java.io.Serializable;

// Form bound to a process definition, as returned by the BPM engine.
public class BpmFormImpl implements BpmForm, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String formCode;
    private String formName;
    private String formUrl;
    /**
     * Free text; no enum limits the accepted form types.
     */
    private String formType;
    /**
     * Flag kept as text rather than a boolean; the class does not restrict its values.
     */
    private String isProxy;
    /**
     * Application id as text; nothing here checks that it matches a sys_application row.
     */
    private String appId;
    private String remark;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getFormCode() {
        return formCode;
    }

    @Override
    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    @Override
    public String getFormName() {
        return formName;
    }

    @Override
    public void setFormName(String formName) {
        this.formName = formName;
    }

    @Override
    public String getFormUrl() {
        return formUrl;
    }

    @Override
    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    @Override
    public String getFormType() {
        return formType;
    }

    @Override
    public void setFormType(String formType) {
        this.formType = formType;
    }

    @Override
    public String getIsProxy() {
        return isProxy;
    }

    @Override
    public void setIsProxy(String isProxy) {
        this.isProxy = isProxy;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
