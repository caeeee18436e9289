package ixrano.platform6.bpmclient.dto.org;

/**
 * @Description 模型
 */
public interface Model {
	/**
	 * @Description 获取ID
	 * @Modify
	 */
	String getId();

	/**
	 * @Description 获取Name
	 * @Modify
	 */
	String getName();
}
