package ixrano.platform6.bpmreform.bpmprocess.service;

import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

/**
 * <p> 流程业务处理实现接口</p>
 */
public interface BpmProcessService {

    /**
     * 根据条件查询结果分页显示（参数：页数，表单分类,排序字段）
     *
     * @param queryRequest 查询参数
     * @return 结构集
     */
    QueryRespBean<ProcessInstanceInfo> searchHistProcessByPage(QueryReqBean<ProcessInstanceInfo> queryRequest, String sortString) throws Exception;

    /**
     * 根据条件计算总条数
     *
     * @param processInstanceInfo 查询参数
     * @return 总条数
     */
    int getHistProcessCount(ProcessInstanceInfo processInstanceInfo) throws Exception;

    /**
     * 根据角色ids获取有权限的流程定义Id
     *
     * @param roleIds 角色Id
     */
    List<String> getProDefIdByRoles(List<String> roleIds) throws Exception;

    /**
     * 根据角色获取有权限的流程分类
     *
     * @param roleIds 角色Id
     * @return 分类Id
     */
    List<String> getCatalogIdByRoles(List<String> roleIds) throws Exception;
}
