package ixrano.platform6.bpmclient.dto.org;

/**
 * @Description 成员Actor
 */
public interface Membership{
	/**
	 * @Description 获取用户的部门
	 * @Modify
	 */
    public Dept getDept();

	/**
	 * @Description 获取用户
	 * @Modify
	 */
    public User getUser();

	/**
	 * @Description 获取用户的群组
	 * @Modify
	 */
    public Group getGroup();

	/**
	 * @Description 获取用户的角色
	 * @Modify
	 */
    public String getRole();

    /**
     * @Description 设置用户的部门
     * @Modify
     */
    public void setDept(Dept dept);

    /**
     * @Description 设置用户
     * @Modify
     */
    public void setUser(User user);

    /**
     * @Description 设置用户的群组
     * @Modify
     */
    public void setGroup(Group group);

    /**
     * @Description  设置用户的角色
     * @Modify
     */
    public void setRole(String role);


    /**
     * This is the only setter here without a matching getter, so the id set cannot be read back
     * through Membership.
     */
    public void setDbid(String id);
}
