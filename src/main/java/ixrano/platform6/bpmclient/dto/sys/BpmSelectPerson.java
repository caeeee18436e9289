/*
 * Carries the record of a user picked for a process step: the process instance and step, who did
 * the picking and who was picked. The three log accessors give priority to a value set on the
 * BeanDTO parent and fall back to this class's fixed defaults only when that value is unset, so a
 * caller can override the log labels on each instance.
 */
package ixrano.platform6.bpmclient.dto.sys;

import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant;

/**
 * 指定人功能Dto类，流程自定义模块
 */
public class BpmSelectPerson extends BeanDTO
{
    private static final long serialVersionUID = 1L;

    // id
    private String id;

    //流程实例Id
    private String entryId;

    //当前节点Id
    private String stepId;

    //操作人Id
    private String operationUserId;

    //被操作人Id
    private String selectUserId;


    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getEntryId()
    {
        return entryId;
    }

    public void setEntryId(String entryId)
    {
        this.entryId = entryId;
    }

    public String getStepId()
    {
        return stepId;
    }

    public void setStepId(String stepId)
    {
        this.stepId = stepId;
    }

    public String getOperationUserId()
    {
        return operationUserId;
    }

    public void setOperationUserId(String operationUserId)
    {
        this.operationUserId = operationUserId;
    }

    public String getSelectUserId()
    {
        return selectUserId;
    }

    public void setSelectUserId(String selectUserId)
    {
        this.selectUserId = selectUserId;
    }

    /**
     * The system_manage log type is used only when the parent's logType is null, because an enum
     * value never equals the empty string.
     */
    @Override
    public String getLogFormName()
    {
        // An empty string counts as unset, so the default module name is returned in that case as
        // well.
        if (super.logFormName != null && !super.logFormName.equals(""))
        {
            return super.logFormName;
        }
        return "流程自定义审批人模块";
    }

    @Override
    public String getLogTitle()
    {
        if (super.logTitle != null && !super.logTitle.equals(""))
        {
            return super.logTitle;
        }
        return "BPMSELECTPERSON";
    }

    @Override
    public PlatformConstant.LogType getLogType()
    {
        if (super.logType != null && !super.logType.equals(""))
        {
            return super.logType;
        }
        return ixrano.platform6.core.properties.PlatformConstant.LogType.system_manage;
    }

}
