/*
 * Holds one task record as a plain data bean. Each private field has a getter that returns it and
 * a setter that stores the given value as is, with no checks or conversion, so null goes in and
 * comes back out unchanged. It extends BeanDTO and answers that type's three log hooks with null.
 * The service layer uses it as the element type of the paged request and response in
 * searchFocusedByPage, so the REST reply from bpmengine is parsed into instances of this class.
 */
package ixrano.platform6.bpmreform.bpmtask.dto;

import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant;

import java.util.Date;

public class bpmFocusedTask extends BeanDTO{
	
	/**
	 * Fixed stream version id, so Java serialization keeps treating instances as compatible when
	 * fields are added or reordered; changing it makes previously serialized forms unreadable.
	 */
	private static final long serialVersionUID = 6479663906980719256L;

	private String task_dbid_;
	
	/**
	 * Numeric fields use the Long wrapper rather than long, so an unset or absent value stays null
	 * instead of becoming 0.
	 */
	private Long dbversion_;
	
	private String execution_;
	
	private String outcome_;
	
	private String assignee_;
	
	private Long priority_;
	
	private String state_;
	
	/**
	 * Date setters store the caller's Date reference itself, so changing that Date object later
	 * also changes what the getter returns.
	 */
	private Date create_;
	
	private Date end_;
	
	/**
	 * Kept as a separate value; nothing in this class computes it from create_ and end_, so the
	 * two can disagree if set independently.
	 */
	private Long duration_;
	
	private Long nextidx_;
	
	private String supertask_;
	
	private String task_order_;
	
	private Date open_;
	
	private String take_state_;
	
	private String procinst_;
	
	private String descr_;
	
	private String susphiststate_;
	
	private String task_type_;
	
	private String task_b_id_;
	
	private String task_title_;
	
	private String task_senduser_;
	
	private String task_senddept_;
	
	private String form_;
	
	private String process_def_name_;
	
	private String task_finished_;
	
	private String task_state_;
	
	private String task_name_;
	
	private String hisactinst_;
	
	private String workhand_type_;
	
	private String workhand_user_;
	
	private String app_id_;
	
	private String assignee_dept_;
	
    /**
     * Unlike most fields, this name has no trailing underscore, so its accessors are
     * getAssignee_name and setAssignee_name; bean tools derive property names from those accessor
     * names.
     */
    private String assignee_name;
    
    /**
     * Together with curActName, this is one of the fields without the trailing-underscore pattern;
     * its accessors follow the usual getX/setX form.
     */
    private String businessState;
	
	

	public String getBusinessState() {
		return businessState;
	}

	public void setBusinessState(String businessState) {
		this.businessState = businessState;
	}

	public String getCurActName() {
		return curActName;
	}

	public void setCurActName(String curActName) {
		this.curActName = curActName;
	}

	/**
	 * Declared after its accessors; Java allows fields to be used before their textual declaration
	 * inside methods, so the order has no effect.
	 */
	private String curActName;
	
	

	public String getAssignee_name() {
		return assignee_name;
	}

	public void setAssignee_name(String assignee_name) {
		this.assignee_name = assignee_name;
	}

	 public String getTask_dbid_() {
		return task_dbid_;
	}

	public void setTask_dbid_(String task_dbid_) {
		this.task_dbid_ = task_dbid_;
	}

	public Long getDbversion_() {
		return dbversion_;
	}

	public void setDbversion_(Long dbversion_) {
		this.dbversion_ = dbversion_;
	}

	public String getExecution_() {
		return execution_;
	}

	public void setExecution_(String execution_) {
		this.execution_ = execution_;
	}

	public String getOutcome_() {
		return outcome_;
	}

	public void setOutcome_(String outcome_) {
		this.outcome_ = outcome_;
	}

	public String getAssignee_() {
		return assignee_;
	}

	public void setAssignee_(String assignee_) {
		this.assignee_ = assignee_;
	}

	public Long getPriority_() {
		return priority_;
	}

	public void setPriority_(Long priority_) {
		this.priority_ = priority_;
	}

	public String getState_() {
		return state_;
	}

	public void setState_(String state_) {
		this.state_ = state_;
	}

	public Date getCreate_() {
		return create_;
	}

	public void setCreate_(Date create_) {
		this.create_ = create_;
	}

	public Date getEnd_() {
		return end_;
	}

	public void setEnd_(Date end_) {
		this.end_ = end_;
	}

	public Long getDuration_() {
		return duration_;
	}

	public void setDuration_(Long duration_) {
		this.duration_ = duration_;
	}

	public Long getNextidx_() {
		return nextidx_;
	}

	public void setNextidx_(Long nextidx_) {
		this.nextidx_ = nextidx_;
	}

	public String getSupertask_() {
		return supertask_;
	}

	public void setSupertask_(String supertask_) {
		this.supertask_ = supertask_;
	}

	public String getTask_order_() {
		return task_order_;
	}

	public void setTask_order_(String task_order_) {
		this.task_order_ = task_order_;
	}

	public Date getOpen_() {
		return open_;
	}

	public void setOpen_(Date open_) {
		this.open_ = open_;
	}

	public String getTake_state_() {
		return take_state_;
	}

	public void setTake_state_(String take_state_) {
		this.take_state_ = take_state_;
	}

	public String getProcinst_() {
		return procinst_;
	}

	public void setProcinst_(String procinst_) {
		this.procinst_ = procinst_;
	}

	public String getDescr_() {
		return descr_;
	}

	public void setDescr_(String descr_) {
		this.descr_ = descr_;
	}

	public String getSusphiststate_() {
		return susphiststate_;
	}

	public void setSusphiststate_(String susphiststate_) {
		this.susphiststate_ = susphiststate_;
	}

	public String getTask_type_() {
		return task_type_;
	}

	public void setTask_type_(String task_type_) {
		this.task_type_ = task_type_;
	}

	public String getTask_b_id_() {
		return task_b_id_;
	}

	public void setTask_b_id_(String task_b_id_) {
		this.task_b_id_ = task_b_id_;
	}

	public String getTask_title_() {
		return task_title_;
	}

	public void setTask_title_(String task_title_) {
		this.task_title_ = task_title_;
	}

	public String getTask_senduser_() {
		return task_senduser_;
	}

	public void setTask_senduser_(String task_senduser_) {
		this.task_senduser_ = task_senduser_;
	}

	public String getTask_senddept_() {
		return task_senddept_;
	}

	public void setTask_senddept_(String task_senddept_) {
		this.task_senddept_ = task_senddept_;
	}

	public String getForm_() {
		return form_;
	}

	public void setForm_(String form_) {
		this.form_ = form_;
	}

	public String getProcess_def_name_() {
		return process_def_name_;
	}

	public void setProcess_def_name_(String process_def_name_) {
		this.process_def_name_ = process_def_name_;
	}

	public String getTask_finished_() {
		return task_finished_;
	}

	public void setTask_finished_(String task_finished_) {
		this.task_finished_ = task_finished_;
	}

	public String getTask_state_() {
		return task_state_;
	}

	public void setTask_state_(String task_state_) {
		this.task_state_ = task_state_;
	}

	public String getTask_name_() {
		return task_name_;
	}

	public void setTask_name_(String task_name_) {
		this.task_name_ = task_name_;
	}

	public String getHisactinst_() {
		return hisactinst_;
	}

	public void setHisactinst_(String hisactinst_) {
		this.hisactinst_ = hisactinst_;
	}

	public String getWorkhand_type_() {
		return workhand_type_;
	}

	public void setWorkhand_type_(String workhand_type_) {
		this.workhand_type_ = workhand_type_;
	}

	public String getWorkhand_user_() {
		return workhand_user_;
	}

	public void setWorkhand_user_(String workhand_user_) {
		this.workhand_user_ = workhand_user_;
	}

	public String getApp_id_() {
		return app_id_;
	}

	public void setApp_id_(String app_id_) {
		this.app_id_ = app_id_;
	}

	public String getAssignee_dept_() {
		return assignee_dept_;
	}

	public void setAssignee_dept_(String assignee_dept_) {
		this.assignee_dept_ = assignee_dept_;
	}

	/**
	 * Being static, this is not a bean property getter, so JavaBeans introspection does not expose
	 * serialVersionUID as a property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * All three log hooks answer null in the same way, so any caller that inspects them gets no
	 * form name, title or type from this bean.
	 */
	@Override
    public String getLogFormName() {
            /**
             * *对应于日志记录里属于哪个表单，此处不设置，直接返回 null
             */
        return null;
    }
    @Override
    public String getLogTitle() {
       /**
        * *需要记录到日志系统中的字段的名称串，此处不设置，直接返回 null
        */
        return null;
    }
    @Override
    public PlatformConstant.LogType getLogType() {
            /**
             * *在日志表记录的表单类型，此处不设置，直接返回 null
             */
        return null;
    }

}
