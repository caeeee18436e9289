/*
 * Pairs a list of FieldRelationAuth condition entries with a list of FieldRelationAuth entries for
 * the controlled fields, plus two counters. It holds data only, and
 * BusinessService.getFieldRelationAuthList returns a list of these.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 将控制字段，值是一对的作为一个规则，可能有多个规则，其排序：多字段1，2... 单字段1，2...
 * 被控制字段，身份是集合
 * </p>
 *
 */
public class FieldAuthGroup implements Serializable {

	// 控制字段规则值，至少一个，代表该规则值
	private List<FieldRelationAuth> conditonValues = new ArrayList<FieldRelationAuth>();

	// 被控制的字段权限，至少一个
	private List<FieldRelationAuth> beControledFields = new ArrayList<FieldRelationAuth>();

	// 该行大于号的规则个数，
	private int order = 0;

	// 重复个数
	private int repeatCount = 0;

	/**
	 * Both lists start empty and the getters return the live list, so callers can add entries in
	 * place.
	 */
	public List<FieldRelationAuth> getConditonValues() {
		return conditonValues;
	}

	public void setConditonValues(List<FieldRelationAuth> conditonValues) {
		this.conditonValues = conditonValues;
	}

	public List<FieldRelationAuth> getBeControledFields() {
		return beControledFields;
	}

	public void setBeControledFields(List<FieldRelationAuth> beControledFields) {
		this.beControledFields = beControledFields;
	}

	/**
	 * order and repeatCount start at 0 and change only through their setters.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

}
