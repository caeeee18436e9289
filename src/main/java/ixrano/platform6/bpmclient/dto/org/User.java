package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description  用户
 */
public interface User {

/**
	 * @Description 获取userID
	 * @Modify
	 */
	public String getId();

	/**
	 * @Description 获取用户名
	 * @Modify
	 */
	public String getName();

	/**
	 * @Description 获取用户的名
	 * @Modify
	 */
	public String getGivenName();

	/**
	 * @Description 获取用户的姓
	 * @Modify
	 */
	public String getFamilyName();

	/**
	 * @Description 获取用户邮箱
	 * @Modify
	 */
	public String getBusinessEmail();

	/**
	 * @Description 获取用户自定义顺序
	 * @Modify
	 */
	public String getOrderBy();

	/**
	 * @Description 获取用户部门id
	 * @Modify
	 */
	public String getDeptId();

	/**
	 * @Description 获取用户部门名称
	 * @Modify
	 */
	public String getDeptName();

	/**
	 * @Description 设置用userID
	 * @Modify
	 */
	public void setId(String id);

	/**
	 * @Description 设置用户的名
	 * @Modify
	 */
	public void setGivenName(String givenName);

	/**
	 * @Description 设置用户的姓
	 * @Modify
	 */
	public void setFamilyName(String familyName);

	/**
	 * @Description 设置用户邮箱
	 * @Modify
	 */
	public void setBusinessEmail(String businessEmail);

	/**
	 * @Description 设置用户名
	 * @Modify
	 */
	public void setName(String name);

	/**
	 * @Description 设置用户自定义顺序
	 * @Modify
	 */
	public void setOrderBy(String orderBy);

	/**
	 * @Description 设置用户部门id
	 * @Modify
	 */
	public void setDeptId(String deptId);

	/**
	 * @Description 设置用户部门名称
	 * @Modify
	 */
	public void setDeptName(String deptName);
}
