package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description 角色
 */
public interface Role {
	/**
	 * @Description 获取角色ID
	 * @Modify
	 */
    public String getId();

	/**
	 * @Description 获取角色名称
	 * @Modify
	 */
    public String getName();

}
