/*
 * Hooks that an extension can provide around a component's actions. They run before and after an
 * action, replace actions whose type isReplaceAction accepts, and fire after initialization,
 * before onActionsDone and after data processing.
 */
package ZallaTia.Common.Component;

import java.util.List;

/**
 * Rozszerzenie komponentu: operacje przed i po akcjach, zastępowanie akcji.
 */
public interface IComponentCustomExtension {
    void beforeAction(IComponentData componentData, Action action) throws Exception;
    boolean isReplaceAction(int actionTypeId);
    void replacedDoAction(IComponentData componentData, int actionTypeId) throws Exception;
    void afterAction(IComponentData componentData, int actionTypeId) throws Exception;
    void afterInitialization() throws Exception;
    void afterInitializeChildren() throws Exception;
    void beforeOnActionsDone(List<Integer> actionTypeIds) throws Exception;
    void afterProcessComponentData(Action action, IComponentData componentData) throws Exception;
}
