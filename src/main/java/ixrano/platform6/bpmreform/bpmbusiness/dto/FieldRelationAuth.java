/*
 * Carries one field-linkage permission entry. For the controlling field it holds the name, label,
 * DOM id and types, an operator, and a compare value, each with a display name. For the controlled
 * field it holds the DOM id, type and tag, plus its accessibility, operability, required and
 * hidden settings. Every value, flags and codes included, is kept as a String, and the class has
 * no logic beyond getters and setters. FieldAuthGroup uses this same type for both its condition
 * list and its controlled-field list.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

/**
 * <p>
 * 字段关联权限属性bean
 * </p>
 *
 */
public class FieldRelationAuth implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	// 控制字段名
	private String controlTag;

	// 控制字段名称
	private String controlTagName;

	// 控制字段domId
	private String controlDomId;

	// 控制字段domType 0-界面元素 1-特殊元素
	private String controlDomType;

	// 控制字段domType 0-控件 1-行
	private String controlElementType;

	// 运算符
	private String oper;

	// 运算符名称
	private String operName;

	// 值
	private String compareValue;

	// 值名称
	private String compareValueName;

	// 被控字段domId
	private String domId;

	// 被控字段domType
	private String domType;

	// 字段名
	private String tag;

	// 字段名称
	private String tagName;

	// 字段domType 0-控件 1-行
	private String elementType;

	// 可访问性
	private String accessibility;

	// 可操作性
	private String operability;

	// 是否必填
	private String required;

	// 是否隐藏
	private String hideRow;

	public String getControlTag() {
		return controlTag;
	}

	public void setControlTag(String controlTag) {
		this.controlTag = controlTag;
	}

	public String getControlTagName() {
		return controlTagName;
	}

	public void setControlTagName(String controlTagName) {
		this.controlTagName = controlTagName;
	}

	public String getControlDomId() {
		return controlDomId;
	}

	public void setControlDomId(String controlDomId) {
		this.controlDomId = controlDomId;
	}

	/**
	 * Stored as a String, so callers compare the text of the code; no check here limits it to the
	 * listed values.
	 */
	public String getControlDomType() {
		return controlDomType;
	}

	public void setControlDomType(String controlDomType) {
		this.controlDomType = controlDomType;
	}

	public String getControlElementType() {
		return controlElementType;
	}

	public void setControlElementType(String controlElementType) {
		this.controlElementType = controlElementType;
	}

	/**
	 * oper is stored as given; nothing in this class checks it against known operators or
	 * evaluates it with compareValue.
	 */
	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(String compareValue) {
		this.compareValue = compareValue;
	}

	public String getCompareValueName() {
		return compareValueName;
	}

	public void setCompareValueName(String compareValueName) {
		this.compareValueName = compareValueName;
	}

	public String getDomId() {
		return domId;
	}

	public void setDomId(String domId) {
		this.domId = domId;
	}

	public String getDomType() {
		return domType;
	}

	public void setDomType(String domType) {
		this.domType = domType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public String getAccessibility() {
		return accessibility;
	}

	public void setAccessibility(String accessibility) {
		this.accessibility = accessibility;
	}

	public String getOperability() {
		return operability;
	}

	public void setOperability(String operability) {
		this.operability = operability;
	}

	/**
	 * required and hideRow are Strings, not booleans, so an unset value reads as null rather than
	 * false.
	 */
	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getHideRow() {
		return hideRow;
	}

	public void setHideRow(String hideRow) {
		this.hideRow = hideRow;
	}
}
