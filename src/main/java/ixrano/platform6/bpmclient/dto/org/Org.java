package ixrano.platform6.bpmclient.dto.org;

/**
 * @Description 组织
 */
public interface Org {
	/**
	 * @Description 获取组织Id
	 * @Modify
	 */
    String getId();

	/**
	 * @Description 获取组织名称
	 * @Modify
	 */
    String getName();
}
