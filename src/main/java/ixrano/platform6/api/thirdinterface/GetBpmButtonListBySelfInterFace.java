package ixrano.platform6.api.thirdinterface;

import ixrano.platform6.api.bpmbusiness.vo.BpmButtonExt;

import java.util.List;

// Extension point: business code may filter or rework the buttons of a task; the first bean found is used.
public interface GetBpmButtonListBySelfInterFace {

    List<BpmButtonExt> execute(List<BpmButtonExt> bpmButtonExts, String entryId, String executionId, String taskId,
            String formId, String userId);
}
