/*
 * Checks three refusals of BatchStartServiceImpl.start: an empty parameter list, whose error names
 * startParameterList; a form whose variables carry no id; and a key that
 * BatchHandleTempCache4Start already marks as running, which valid reports as true.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BatchStartServiceImplTest {

    @Test
    void startRefusesAnEmptyBatchAFormWithoutIdAndASecondBatchOfTheSameKey() {
        BatchStartServiceImpl service = new BatchStartServiceImpl();
        StartParameter p = new StartParameter();
        p.setProcessDefinitionId("approve-1");
        p.setFormCode("docApprove");
        p.setStartUserId("wangwu");
        p.setStartDeptId("dept_dev1");
        // The map is empty, so the variables carry no id, and that is what triggers the second
        // refusal.
        p.setVariables(new HashMap<String, Object>());
        assertTrue(assertThrows(Exception.class, () -> service.start("approve-1", Collections.emptyList(), "b1", null, null))
                .getMessage().contains("startParameterList"));
        assertTrue(assertThrows(Exception.class, () -> service.start("approve-1", Collections.singletonList(p), "b1", null, null))
                .getMessage().contains("缺少id值"));
        // Marks the key as running directly in the static cache. The finally block removes it so
        // the running state does not leak into other tests.
        BatchHandleTempCache4Start.running("running-1", 1);
        try {
            assertTrue(service.valid("running-1"));
            assertTrue(assertThrows(Exception.class, () -> service.start("running-1", Collections.singletonList(p), "b1", null, null))
                    .getMessage().contains("批量任务正在运行"));
        } finally {
            BatchHandleTempCache4Start.remove("running-1");
        }
    }
}
