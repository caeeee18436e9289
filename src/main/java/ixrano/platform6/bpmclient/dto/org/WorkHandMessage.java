package ixrano.platform6.bpmclient.dto.org;

import java.util.List;

/**   
 * @Description 工作移交时需要的传递消息
 */
public interface WorkHandMessage {
    /**
     * @Description 获取会签任务开始人userid
     * @Modify
     */
    public String getBeginUserId();

    /**
     * @Description  设置会签任务开始人userid
     * @Modify
     */
    public void setBeginUserId(String beginUserId);

    /**
     * @Description  获取已办人员userIds
     * @Modify
     */
    public List<String> getPassUserIdList();

    /**
     * @Description  设置已办人员的userIds
     * @Modify
     */
    public void setPassUserIdList(List<String> passUserIdList);

    /**
     * @Description 获取结束点人员userIds
     * @Modify
     */
    public String getEndUserId();

    /**
     * @Description  设置结束点人员userIds
     * @Modify
     */
    public void setEndUserId(String endUserId);

    /**
     * @Description  获取已办人员userIds（方便提性能）
     * @Modify
     */
    public String getPassUserIds();
}
