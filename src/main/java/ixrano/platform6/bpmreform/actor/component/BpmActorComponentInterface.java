/*
 * Contract for components that expose an id, an auto-select flag and typed data.
 */
package ixrano.platform6.bpmreform.actor.component;

import java.util.List;

public interface BpmActorComponentInterface <T>{
    void setComponentId(String componentId);
    String getComponentId();
    boolean isAutoUserSelect();
    List<T>  datas();
}
