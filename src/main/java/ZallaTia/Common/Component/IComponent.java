/*
 * Contract of a window component. A component lives in an IContainer and drives its view object
 * through a ComponentObjectMediator. It maps action IDs to command info and to data-collection
 * descriptions. It joins observation through register, unregister, notifyObservers and update, all
 * of which use ObservationRelation. Data moves as IComponentData in three scopes, global, shared
 * and static, and as the result of getData for one DataRequestList.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.LayoutData;
import ZallaTia.Common.OnPermissionCheck;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Komponent okna: akcje, komendy, dane, obserwacje między komponentami i mediator z obiektem
 * widoku (implementacja: {@link Component}).
 */
public interface IComponent {
    void addActionCommand(int actionId, ComponentActionCommandInfo commandInfo);
    void addCommand(int componanetActionCommandId, ICommand command);
    /**
     * Has the same signature as ComponentObjectMediator.doAction, so an implementation can pass
     * the action to its mediator's view object.
     */
    void doAction(Action action, IComponentData componentData) throws Exception;
    List<Integer> getActionPermissions(int actionId);
    Map<Integer, ComponentActionCommandInfo> getActionsCommands();
    Map<Integer, CollectingDataRelation> getActionsDataRequest();
    CollectingDataRelation getCollectingDataRelation();
    int getComponentId();
    ComponentObjectMediator getComponentObjectMediator();
    IContainer getContainer();
    /**
     * Takes a DataRequestList, the per-component list that DataRequestManager builds for each
     * component ID.
     */
    IComponentData getData(DataRequestList dataRequestList) throws Exception;
    List<IComponentDataProperty> getDataProperties();
    List<IComponentDataProperty> getDataSourceProperties();
    Integer getDefinitionId();
    IComponentData getGlobalComponentData();
    /**
     * Initial actions come back as Action objects, so a caller can pass each one to doAction.
     */
    List<Action> getInitialActions();
    UUID getObjectId();
    int getOriginalId();
    int getObjectTypeId();
    List<ObservationRelation> getObservationRelations();
    List<ObservationRelation> getObservers();
    RepositoryInfo getRepositoryInfo();
    IComponentData getSharedComponentData();
    IComponentData getStaticComponentData();
    List<ObservationRelation> getWaitingActions();
    void initialize(IControlContainer controlContainer, LayoutData layoutData) throws LibraryException, Exception;
    boolean isActive();
    boolean isInitialized();
    boolean isInitializing();
    boolean isUpdating();
    void notifyObservers() throws Exception;
    /**
     * The action type IDs have the same form as ObservationRelation.getObservationActionTypes, the
     * list of trigger types an observer waits for.
     */
    void onActionsDone(List<Integer> actionTypeIds) throws Exception;
    void onObservableActionsDone() throws Exception;
    void parentActive(boolean isActive) throws Exception;
    /**
     * Observers are registered as whole ObservationRelation objects, each carrying its source,
     * owner, action and data-collection description together.
     */
    void register(ObservationRelation observer) throws Exception;
    void setGlobalComponentData(IComponentData data) throws Exception;
    void setIsActive(boolean isActive) throws Exception;
    void setObjectProperties(ComponentObjectProperties componentObjectProperties) throws Exception;
    void setOnActivateChanged(OnActivateChanged activateChanged);
    void setOnPermissionCheck(OnPermissionCheck permissionCheck);
    void setProvidedDataProperties(List<IComponentDataProperty> componentDataProperties) throws LibraryException;
    void setProvidedSourceDataProperties(List<IComponentDataProperty> componentDataProperties) throws LibraryException;
    void setSharedComponentData(IComponentData data) throws Exception;
    void setStaticComponentData(IComponentData data) throws Exception;
    void reloadStaticData(IComponentData data) throws Exception;
    void showMessage(String message);
    void unregister(ObservationRelation observer) throws Exception;
    /**
     * Takes a single relation, whose CollectingDataRelation describes which data to gather for
     * that relation's action.
     */
    void update(ObservationRelation item) throws Exception;
    void afterInitializeChildren() throws Exception;
    IComponentCustomExtension getComponentCustomExtension();
    /**
     * The refresh entity ID, the condition mapping and the condition field value are three
     * separate nullable properties, each set on its own.
     */
    void setRefreshConditionEntityMapping(String mapping);
    void setRefreshConditionEntityFieldValue(Integer entityFieldValue);
    void setRefreshEntityId(Integer entityId);
    String getRefreshConditionEntityMapping();
    Integer getRefreshConditionEntityFieldValue();
    Integer getRefreshEntityId();
    boolean isCommandForAction(int actionTypeId);
    Context getContext();
    String getConnectedCollectionEntityFieldMapping();
    String getConnectedCollectionMappingEnitytFieldMapping();
    String getConnectedEntityElementMapping();
    Integer getConnectedEntityId();
    String getConnectedSecondaryEntityFieldMapping();
    boolean isAutobinding();
    void setAutobinding(boolean autobinding);
    void setConnectedCollectionEntityFieldMapping(String connectedCollectionEntityFieldMapping);
    void setConnectedCollectionMappingEnitytFieldMapping(String connectedCollectionMappingEnitytFieldMapping);
    void setConnectedEntityElementMapping(String connectedEntityElementMapping);
    void setConnectedEntityId(Integer connectedEntityId);
    void setConnectedSecondaryEntityFieldMapping(String connectedSecondaryEntityFieldMapping);
    void setEntityToAutoBind(IEntityElement entity);
    IEntityElement getEntityToAutoBind();
    /**
     * The three rule-set IDs and the validation algorithm ID are Integer, so a component may have
     * none of them.
     */
    Integer getRequiredRuleSetId();
    Integer getEnabledRuleSetId();
    Integer getVisibleRuleSetId();
    Integer getValidationAlgorithmId();
    /**
     * Takes only an action ID, unlike doAction, which needs an Action object and IComponentData.
     */
    void executeAction(int actionId) throws Exception;
}
