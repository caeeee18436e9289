package ixrano.platform6.bpmclient.dto.org;

/**   
 * @Description  参与者
 */
public interface Actor {
    /**
     * @Description  获取ID
     */
    public String getId();

	/**
	 * Pairs with getId; implementations store the value getId returns.
	 */
	public void setId(String id);

    public String getName();

	/**
	 * @Description  设置名称
	 */
    public void setName(String name);

	/**
	 * @Description  获取类型
	 */
    public String getType();

    public void setType(String type);
}
