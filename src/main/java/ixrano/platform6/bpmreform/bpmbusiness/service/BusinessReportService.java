package ixrano.platform6.bpmreform.bpmbusiness.service;

import java.util.List;
import java.util.Map;

/**
 * @description 流程相关报表接口
 */
public interface BusinessReportService {

    
    /**
	 * @description 按参数查询每天的接收任务数
	 * @param params 查询参数
	 * @throws Exception
	 * @return 结果集列表，其中每条记录应该包含的字段有day、count
	 * ，day：天，如：01；count：当前天数接收任务的数量
	 */
	List<Map<String, Object>> getAcceptTaskCountByDay(Map<String, String> params) throws Exception;

	/**
	 * @description 按参数查询每天的已完成任务数
	 * @param params 查询参数
	 * @throws Exception
	 * @return 结果集列表，其中每条记录应该包含的字段有day、count
	 * ，day：天，如：01；count：当前天数已完成任务的数量
	 */
	List<Map<String, Object>> getCompleteTaskCountByDay(Map<String, String> params) throws Exception;

	/**
	 * @description 按参数查询每天的已完成流程数
	 * @param params 查询参数
	 * @throws Exception
	 * @return 结果集列表，其中每条记录应该包含的字段有day、count
	 * ，day：天，如：01；count：当前天数已完成流程的数量
	 */
	List<Map<String, Object>> getFinishedProcessCountByDay(Map<String, String> params) throws Exception;
}
