package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description 群组
 */
public interface Group {
	/**
	 * @Description 获取群组ID
	 * @Modify
	 */
    public String getId();

	/**
	 * @Description获取群组名称
	 * @Modify
	 */
    public String getName();

	/**
	 * @Description 获取群组类型
	 * @Modify
	 */
    public String getType();
}
