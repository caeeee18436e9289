package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description  岗位
 */
public interface Position {
	/**
	 * @Description 获取岗位ID
	 * @Modify 
	 */
    public String getId();

	/**
	 * @Description 获取岗位名称
	 * @Modify
	 */
    public String getName();

    /**
     * @Description 获取岗位编码
     * @Modify
     */
    public String getCode();

	/**
	 * @Description 设置岗位ID
	 * @Modify
	 */
    public void setId(String id);

	/**
	 * @Description 设置岗位名称
	 * @Modify
	 */
    public void setName(String name);

    /**
     * @Description 设置岗位编码
     * @Modify
     */
    public void setCode(String code);


}
