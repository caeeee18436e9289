package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description   部门
 */
public interface Dept{
	/**
	 * @Description 获取部门ID
	 * @Modify 
	 */
    public String getId();

	/**
	 * @Description 获取部门名称
	 * @Modify
	 */
    public String getName();

	/**
	 * @Description 获取部门所属组织ID
	 * @Modify
	 */
    public String getOrgId();

	/**
	 * @Description 获取部门的父部门ID
	 * @Modify
	 */
    public String getParentId();
}
