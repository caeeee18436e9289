/*
 * Carries one entry of a work handover made for each process module: the module, the receiving
 * user, the parent handover it belongs to and its handover type. Like the other DTOs here, it
 * overrides the three log accessors so that a value set on the parent wins and a fixed default is
 * used otherwise. The @Transient marks on those accessors tell JPA not to map them as persistent
 * properties.
 */
package ixrano.platform6.bpmclient.dto.sys;

import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant;

import javax.persistence.Transient;

/**
 * 工作移交扩展Dto
 */
public class SysWorkHandExt extends BeanDTO
{
    private static final long serialVersionUID = 1L;

    // id
    private String id;

    //流程模块id
    private String modelId;

    //流程模块名称
    private String modelName;

    //移交人id
    private String receptUserId;

    //移交人姓名
    private String receptUserName;

    //移交id
    private String workHandId;

    //移交类型
    private String workHandType;


    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getModelId()
    {
        return modelId;
    }

    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }

    public String getModelName()
    {
        return modelName;
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    public String getReceptUserId()
    {
        return receptUserId;
    }

    public void setReceptUserId(String receptUserId)
    {
        this.receptUserId = receptUserId;
    }

    public String getReceptUserName()
    {
        return receptUserName;
    }

    public void setReceptUserName(String receptUserName)
    {
        this.receptUserName = receptUserName;
    }

    public String getWorkHandId()
    {
        return workHandId;
    }

    public void setWorkHandId(String workHandId)
    {
        this.workHandId = workHandId;
    }

    /**
     * Returns the parent's logFormName when it is neither null nor empty, and the fixed
     * module-handover label otherwise.
     */
    @Override
    @Transient
    public String getLogFormName()
    {
        if (super.logFormName != null && !super.logFormName.equals(""))
        {
            return super.logFormName;
        }
        return "工作移交模块按模块移交";
    }

    @Override
    @Transient
    public String getLogTitle()
    {
        if (super.logTitle != null && !super.logTitle.equals(""))
        {
            return super.logTitle;
        }
        return "SYSWORKHANDEXT";
    }

    /**
     * Any non-null logType set on the parent is kept, and only null falls through to
     * system_manage.
     */
    @Override
    @Transient
    public PlatformConstant.LogType getLogType()
    {
        if (super.logType != null && !super.logType.equals(""))
        {
            return super.logType;
        }
        return ixrano.platform6.core.properties.PlatformConstant.LogType.system_manage;
    }

    /**
     * workHandType has no default and stays null until it is set.
     */
    public String getWorkHandType()
    {
        return workHandType;
    }

    public void setWorkHandType(String workHandType)
    {
        this.workHandType = workHandType;
    }

}
