package ixrano.platform6.bpmclient.dto.org;

/**
 * Subclasses resolve the actors for one expression context, identified by the type codes listed
 * below.
 */
public abstract class UserSelect {
    /**
     * @param type     表达式数据类型：1-任务节点选人，2-流向条件，3-开始节点事件，4-结束节点事件，5-节点按钮事件 , 6:流程节点按钮新建表达式
     * @param dataId   表达式数据ID:如果启动流程时为流程key，执行流程任务操作则为task id
     * @param formCode 表单编码
     * @return
     */
    public abstract Actors getActors(Long type, String dataId, String formCode, String orgId, String userId);
}
