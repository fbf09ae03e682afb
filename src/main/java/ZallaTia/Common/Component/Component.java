/*
 * Coordinates one UI component between its container, a mediator that owns the platform view
 * object, an optional custom extension and a set of observer relations. initialize checks
 * permissions and visibility, creates the view object and then runs the initial actions. Each
 * action either runs at once or, while the component is inactive, waits in a queue that
 * setIsActive(true) flushes. Running an action pulls data from the container through a
 * collecting-data relation, passes it through the container's data processor, and hands it to the
 * mediator or the extension. onActionsDone then runs the commands mapped to the finished action
 * types, and once they report execution, observers whose observed action types match are updated.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Component.Permission.ComponentPermission;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityField;
import ZallaTia.Common.Entity.EntityFieldCommandCondition;
import ZallaTia.Common.Entity.EntityFieldRequest;
import ZallaTia.Common.Entity.EntityRequest;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.LayoutData;
import ZallaTia.Common.OnPermissionCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Obsługa komunikacji obiektu komponentów z dolnymi warstwami.
 */
@SuppressLint("UseSparseArrays")
public class Component implements IComponent
{
    /**
     * Action type id that findBindContextAction looks for among the waiting actions; the matching
     * relation is run directly on every setIsActive call, whether the new state is active or
     * inactive.
     */
    private static final int BindContextId = 95;

    /**
     * Activity handed to the mediator and to the object creator, and returned by getContext.
     */
    private final Activity _activity;

    /**
     * Mapa komend dla akcji.
     */
    private final Map<Integer, ComponentActionCommandInfo> _actionsCommands = new HashMap<>();

    /**
     * Mapa uprawnień dla akcji komponentów.
     */
    private final Map<Integer, List<Integer>> _actionPermissions = new HashMap<>();

    /**
     * Definicja komendy.
     */
    private final Map<Integer, ICommand> _commandDefinition = new HashMap<>();

    /**
     * Mapa kolekcji zbierania danych dla akcji.
     */
    private final Map<Integer, CollectingDataRelation> _actionsDataRequest = new HashMap<>();

    /**
     * Lista kolekcji zbierania danych.
     */
    private CollectingDataRelation _collectingDataRelation = null;

    /**
     * ID komponentu.
     */
    private int _componentId = 0;

    /**
     * Mediator z obiektem.
     */
    private ComponentObjectMediator _componentObjectMediator = null;

    /**
     * Kontener komponentu.
     */
    private IContainer _container = null;

    /**
     * Komponent sposób na dodawanie operacji które zostaną dodane do komponentu.
     */
    private IComponentCustomExtension _componentCustomExtension = null;

    /**
     * Lista właściwości danych.
     */
    private final List<IComponentDataProperty> _dataProperties = new ArrayList<>();

    /**
     * Lista właściwości DataSources.
     */
    private final List<IComponentDataProperty> _dataSourceProperties = new ArrayList<>();

    /**
     * Id definicji Komponentu.
     */
    private Integer _definitionId = null;

    /**
     * Lista początkowych akcji.
     */
    private final List<Action> _initialActions = new ArrayList<>();

    /**
     * Czy obiekt jest aktywny.
     */
    private boolean _isActive = false;

    /**
     * Czy obiekt jest zainicjalizowany.
     */
    private boolean _isInitialized = false;

    /**
     * Uruchamiana jest się inicjalizacja.
     */
    private boolean _isInitializing = false;

    /**
     * Czy komponent jest w trakcje uaktualnienia.
     */
    private boolean _isUpdating = false;

    /**
     * ID typu obiektu.
     */
    private int _objectTypeId = 0;

    /**
     * ID oryginalnego obiektu za pomocą którego można wykonywać poszczególne akcje.
     */
    private int _originalId = 0;

    /**
     * Lista relacji.
     */
    private final List<ObservationRelation> _observationRelations = new ArrayList<>();

    /**
     * Lista relacji podczekających na wykonanie akcji.
     */
    private final List<ObservationRelation> _waitingActions = new ArrayList<>();

    /**
     * Statyczna otoczka danych.
     */
    private IComponentData _staticComponentData = null;

    /**
     * Współdzielona otoczka danych.
     */
    private IComponentData _sharedComponentData = null;

    /**
     * Globalna otoczka danych.
     */
    private IComponentData _globalComponentData = null;

    /**
     * Lista zawierająca Powiadomienia które są do obsłużenia.
     */
    private final List<ObservationRelation> _notifyObservationRelationList = new CopyOnWriteArrayList<>();

    /**
     * Lista obserwatorów.
     */
    private final List<ObservationRelation> _observerList = new ArrayList<>();

    /**
     * Unikalny id obiektu
     */
    private final UUID _guid;

    /**
     * Lista obiektów, które obsłużyć jak zmieni się stan czy obiekt jest aktywny.
     */
    private List<OnActivateChanged> _onActivateChangedList = new ArrayList<>();

    /**
     * Callback passed to CommandManager in onCommandDataSet; only a true result leads to
     * onObservableActionsDone, so a false result leaves observers without an update for that
     * round.
     */
    private final OnExecuteCommands _onExecuteCommands = new OnExecuteCommands()
    {
        @Override
        public void onExecuteCommands(boolean isExecuted) throws Exception
        {
            if (isExecuted)
            {
                Component.this.onObservableActionsDone();
            }
        }
    };

    /**
     * Lista typów akcji które zostały już uruchomione.
     */
    private final List<Integer> _actionTypeIdList = new ArrayList<>();

    /**
     * Stored as given (it may be null) and only read back through getRepositoryInfo.
     */
    private final RepositoryInfo _repositoryInfo;

    /**
     * Id komponentu dla którego wykonane będą akcje.
     */
    private Integer _refreshEntityId;

    /**
     * Wartość dla id koncept danych, od spełnienia warunku którego zmienią się informacje.
     */
    private Integer _refreshConditionEntityFieldValue;

    /**
     * Z którego wartość decydowana jest odświeżenie.
     */
    private String _refreshConditionEntityMapping;

    /**
     * Permissions checked in hasPermissions; an empty list means no check, a non-empty one needs a
     * checker set through setOnPermissionCheck before initialize.
     */
    private List<ComponentPermission> _permission;

    /**
     * The four rule and algorithm ids are fixed by the constructor, may be null, and are read here
     * only through their getters.
     */
    private final Integer _requiredRuleSetId;

    private final Integer _enabledRuleSetId;

    private final Integer _visibleRuleSetId;

    private final Integer _validationAlgorithmId;

    /**
     * Checker consulted by hasPermissions; when it is null and _permission is not empty,
     * initialize treats the component as lacking permission.
     */
    private OnPermissionCheck _permissionCheck;

    /**
     * The connected-mapping fields below start as null and are written and read through the public
     * accessors near the end of the class.
     */
    private String _connectedCollectionEntityFieldMapping;

    private String _connectedCollectionMappingEnitytFieldMapping;

    private String _connectedEntityElementMapping;

    private Integer _connectedEntityId;

    private String _connectedSecondaryEntityFieldMapping;

    /**
     * Starts false; paired with _entityToAutoBind, which starts null; both are exposed only
     * through their accessors.
     */
    private boolean _autobinding;

    private IEntityElement _entityToAutoBind;

    /**
     * Checks each required argument for null and throws a LibraryException with a translated
     * message, copying every map and list into this component's own collections so later changes
     * by the caller do not reach it; the permission list is the exception and is kept by
     * reference. collectingDataRelation and repositoryInfo may be null.
     */
    public Component(Activity activity, Integer definitionId, int componentId,
                     Map<Integer, ComponentActionCommandInfo> actionsCommands,
                     Map<Integer, CollectingDataRelation> actionsDataRequest,
                     CollectingDataRelation collectingDataRelation,
                     ComponentObjectMediator componentObjectMediator, IContainer container,
                     List<IComponentDataProperty> dataProperties,
                     List<IComponentDataProperty> dataSourceProperties, List<Action> initialActions,
                     int objectTypeId, int originalId, List<ObservationRelation> observationRelations,
                     RepositoryInfo repositoryInfo, Map<Integer, ICommand> commandDefinition,
                     Map<Integer, List<Integer>> actionPermissions, Integer refreshEntityId,
                     String refreshConditionEntityMapping, Integer refreshConditionEntityFieldValue,
                     List<ComponentPermission> permission, Integer requiredRuleSetId,
                     Integer enabledRuleSetId, Integer visibleRuleSetId, Integer validationAlgorithmId)
            throws LibraryException
    {
        _activity = activity;
        _definitionId = definitionId;
        _componentId = componentId;
        // A fresh random id per instance, so two components built with the same componentId still
        // report different object ids.
        _guid = UUID.randomUUID();
        if (actionsCommands == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("1c6831a2-ce1a-4c95-9156-38602b019510",
                            "Mapa komend dla akcji nie może być nullem.", ContextType.Error));
        }

        _actionsCommands.putAll(actionsCommands);
        if (actionsDataRequest == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("aee0b077-792b-45f9-9964-faeb5b9b1f72",
                            "Mapa kolekcji zbierania danych nie może być nullem.",
                            ContextType.Error));
        }

        _actionsDataRequest.putAll(actionsDataRequest);
        _collectingDataRelation = collectingDataRelation;
        if (componentObjectMediator == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("458f42a0-501c-4d55-863b-2edc3899d8a9",
                            "Mediator nie może być nullem.", ContextType.Error));
        }

        _componentObjectMediator = componentObjectMediator;
        // The mediator gets the activity and a back-reference here, before the remaining arguments
        // are checked, so it is linked to this instance even if a later check throws.
        _componentObjectMediator.setActivity(_activity);
        _componentObjectMediator.setComponent(this);
        if (container == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("f09e986b-0fb1-46f5-a87a-da15bd34c07c",
                            "Kontener nie może być nullem.", ContextType.Error));
        }

        _container = container;
        if (dataProperties == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("e2b13f46-313a-469c-8b0f-9b0a21484f6a",
                            "Lista właściwości źródła danych nie może być nullem.",
                            ContextType.Error));
        }

        _dataProperties.addAll(dataProperties);
        if (dataSourceProperties == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("f41ea7b0-c086-44b2-a4e3-b3e84915e327",
                            "Lista właściwości kolumn nie może być nullem.", ContextType.Error));
        }

        _dataSourceProperties.addAll(dataSourceProperties);
        if (initialActions == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("b6d5d098-41d4-4f63-b0ab-6bc36f2739f2",
                            "Lista inicjalnych akcji nie może być nullem.", ContextType.Error));
        }

        _initialActions.addAll(initialActions);
        _objectTypeId = objectTypeId;
        _originalId = originalId;
        _repositoryInfo = repositoryInfo;
        if (observationRelations == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("33d1401c-480b-41b6-89f1-99555ed41c74",
                            "Lista relacji obserwacji nie może być nullem.", ContextType.Error));
        }

        _observationRelations.addAll(observationRelations);
        if (commandDefinition == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("3c8633f0-f32c-42be-8bed-c239cc7f5548",
                            "Mapa definicji komend nie może być nullem.", ContextType.Error));
        }

        _commandDefinition.putAll(commandDefinition);
        _actionPermissions.putAll(actionPermissions);
        _refreshEntityId = refreshEntityId;
        _refreshConditionEntityFieldValue = refreshConditionEntityFieldValue;
        _refreshConditionEntityMapping = refreshConditionEntityMapping;
        if (permission == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("410683a1-13ba-40b2-8f5d-f1fa25ae595d",
                            "Lista uprawnień dla komponentu nie może być null.", ContextType.Error));
        }

        // Kept by reference, so later changes to the caller's list are seen by hasPermissions.
        _permission = permission;
        _requiredRuleSetId = requiredRuleSetId;
        _enabledRuleSetId = enabledRuleSetId;
        _visibleRuleSetId = visibleRuleSetId;
        _validationAlgorithmId = validationAlgorithmId;
    }

    /**
     * Dodaje informacje o komendzie dla identyfikatora akcji komponentu.
     *
     * @param actionId    Identyfikator akcji komponentu.
     * @param commandInfo Informacje o komendzie.
     */
    @Override
    public void addActionCommand(int actionId, ComponentActionCommandInfo commandInfo)
    {
        // Replaces any earlier entry for the same actionId; executeCommands and isCommandForAction
        // read this map.
        _actionsCommands.put(actionId, commandInfo);
    }

    /**
     * Dodaje komendę z dostępnych dla komponentu.
     */
    @Override
    public void addCommand(int componanetActionCommandId, ICommand command)
    {
        // executeCommands throws a LibraryException when an action's command list names an id that
        // was never registered here or in the constructor.
        _commandDefinition.put(componanetActionCommandId, command);
    }

    /**
     * Dodaje dane globalne komponentu do danych komponentu.
     *
     * @param componentData Dane komponentu do połączenia z globalną
     * @throws LibraryException
     */
    private void addContainerGlobalData(IComponentData componentData) throws LibraryException
    {
        if (componentData == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("45ea6daf-3fb7-47d7-be21-4007eb580b04",
                            "Dane komponentu nie mogą być nullem.", ContextType.Error));
        }

        // Global data is merged into the given data, not the other way round; with no global data
        // yet the argument is left unchanged. The argument must be an EntityData or the cast
        // fails.
        if (_globalComponentData != null)
        {
            EntityData entityData = (EntityData) componentData;
            entityData.merge((EntityData) _globalComponentData);
        }
    }

    /**
     * Dodaje zobserwowaną relację do listy podczekających na wykonanie.
     *
     * @param item Monitorowana relacja.
     */
    private void addObservationRelationToWaitingList(ObservationRelation item)
    {
        // Duplicates are detected by observation id, but the loop condition skips the check when
        // the new id is 0. Example: with waiting ids 3 and 7, adding id 7 is ignored, while adding
        // id 0 twice queues two entries, as happens for initial actions built in initialize.
        boolean isExists = false;
        int newObservationId = item.getObservationId();
        Iterator<ObservationRelation> iterator = _waitingActions.iterator();
        while (iterator.hasNext() && !isExists && newObservationId != 0)
        {
            ObservationRelation observationRelation = iterator.next();
            int observationId = observationRelation.getObservationId();
            if (observationId == newObservationId)
            {
                isExists = true;
            }
        }

        if (!isExists)
        {
            _waitingActions.add(item);
        }
    }

    /**
     * Jeśli akcja typu BindValue to ustawia pełną mapę na konceptcie danych rozpoczynając od top konceptu.
     *
     * @param observationRelation Relacja dla danych przychodzących.
     * @param collectingDataRelation Kolekcja dla przychodzących danych.
     * @param action Akcja.
     */
    private void appendEntityField(ObservationRelation observationRelation,
                                   CollectingDataRelation collectingDataRelation, Action action)
    {
        // Only bind-value actions with a collecting relation are changed; the bind action receives
        // the field of the deepest request built for the relation's source component.
        if (action instanceof ActionBindValue && collectingDataRelation != null)
        {
            ActionBindValue actionBindValue = (ActionBindValue) action;
            DataRequestManager dataRequestManager = collectingDataRelation.getDataRequestManager();
            if (dataRequestManager != null)
            {
                int componentId = observationRelation.getSource().getComponentId();
                Map<Integer, DataRequestList> request = dataRequestManager.getRequest();
                // Precondition: the request map must hold a non-empty list for the source
                // component id, since the first element is read without a check.
                IDataRequest dataRequestElement = request.get(componentId).get(0);
                IDataRequest dataRequest = findLastDataRequest(dataRequestElement);
                if (dataRequest instanceof EntityFieldRequest)
                {
                    EntityFieldRequest entityFieldRequest = (EntityFieldRequest) dataRequest;
                    EntityField entityField = entityFieldRequest.getEntityField();
                    IDataRequest parentRequest = entityFieldRequest.getParentDataRequest();
                    // When the field request hangs directly under an entity request, a new
                    // EntityField is built on that parent's entity with the same mapping, so the
                    // bound field refers to the requested entity rather than the field's own.
                    if (parentRequest instanceof EntityRequest)
                    {
                        EntityRequest entityRequest = (EntityRequest) parentRequest;
                        entityField = new EntityField(entityRequest.getEntity(),
                                entityField.getEntityMapping());
                    }

                    actionBindValue.setEntityField(entityField);
                }
            }
        }
    }

    /**
     * Order is beforeAction, then either the extension's replacement or the mediator, then
     * afterAction. The extension is created in initialize, so before that every action goes to the
     * mediator. beforeAction gets the whole action, while the replacement and afterAction get only
     * its type id.
     */
    @Override
    public void doAction(Action action, IComponentData componentData) throws Exception
    {
        int actionId = action.getActionTypeId();
        if (_componentCustomExtension != null)
        {
            _componentCustomExtension.beforeAction(componentData, action);
        }

        boolean doCustomAction;
        if (_componentCustomExtension != null && _componentCustomExtension.isReplaceAction(actionId))
        {
            doCustomAction = true;
        }
        else
        {
            doCustomAction = false;
        }

        if (doCustomAction)
        {
            _componentCustomExtension.replacedDoAction(componentData, actionId);
        }
        else
        {
            _componentObjectMediator.doAction(action, componentData);
        }

        if (_componentCustomExtension != null)
        {
            _componentCustomExtension.afterAction(componentData, actionId);
        }
    }

    /**
     * Wykonuje podaną relacją.
     *
     * @param observationRelation Relacja obserwowana dla akcji.
     */
    private void executeAction(ObservationRelation observationRelation) throws Exception
    {
        // While inactive, the relation is queued and runs later from executeWaitingActions.
        if (isActive())
        {
            instantExecuteAction(observationRelation);
        }
        else
        {
            addObservationRelationToWaitingList(observationRelation);
        }
    }

    /**
     * Runs a relation regardless of the active flag: it picks the relation's own collecting
     * relation, or the one registered for the action type, adds the entity field for bind actions,
     * fetches data from the container, processes it and forwards it to doAction.
     */
    private void instantExecuteAction(ObservationRelation observationRelation) throws Exception
    {
        Action action = observationRelation.getAction();
        CollectingDataRelation collectingDataRelation = getCollectingDataRelation(
                observationRelation.getCollectingDataRelation(), action);
        appendEntityField(observationRelation, collectingDataRelation, action);
        IComponentData data = _container.getData(collectingDataRelation, action);
        data = processComponentData(data, action, collectingDataRelation);
        onDataSet(data, observationRelation.getAction());
    }

    /**
     * For each finished action type that has commands, resolves every command id to its
     * definition, fetches and processes data for that type, and hands both to the command manager.
     * Example: with ids [4, 9] and commands only for 9, only 9 is dispatched and observers are not
     * notified directly here; they are notified directly only when no id has commands.
     */
    private void executeCommands(List<Integer> actionTypeIds) throws Exception
    {
        boolean isAnyCommand = false;
        Iterator<Integer> actionIterator = actionTypeIds.iterator();
        while (actionIterator.hasNext())
        {
            Integer actionTypeId = actionIterator.next();
            if (_actionsCommands.containsKey(actionTypeId))
            {
                isAnyCommand = true;
                List<ICommand> commandList = new ArrayList<>();
                ComponentActionCommandInfo actionInfo = _actionsCommands.get(actionTypeId);
                Iterator<Integer> commandIterator = actionInfo.getCommandList().iterator();
                while (commandIterator.hasNext())
                {
                    Integer commandId = commandIterator.next();
                    if (_commandDefinition.containsKey(commandId))
                    {
                        ICommand command = _commandDefinition.get(commandId);
                        commandList.add(command);
                    }
                    else
                    {
                        // Action types earlier in the list may already have been dispatched when
                        // this is thrown.
                        throw new LibraryException(Dictionary
                                .getInstance()
                                .translate("0f70261b-881b-4399-adad-c56d87369bbf",
                                        "Nie odnaleziono definicji komendy.", ContextType.Error));
                    }
                }

                // The action built here carries only the type id, and its data relation comes from
                // the per-type map because null is passed explicitly.
                Action action = new Action(actionTypeId);
                CollectingDataRelation collectingDataRelation = getCollectingDataRelation(null, action);
                IComponentData data = _container.getData(collectingDataRelation, action);
                Integer containerComponentId = actionInfo.getContainerComponentId();
                Map<Integer, List<EntityFieldCommandCondition>> commandsConditions = actionInfo.getCommandsConditions();
                onCommandDataSet(data, action, commandList, containerComponentId,
                        collectingDataRelation, commandsConditions);
            }
        }

        if (!isAnyCommand)
        {
            onObservableActionsDone();
        }
    }

    /**
     * Wykonuje zakolejkowane akcje.
     */
    private void executeWaitingActions() throws Exception
    {
        // Called only after _isActive becomes true, so each queued relation runs at once instead
        // of being queued again; the clear runs only after every relation succeeded, so an
        // exception leaves the whole queue in place.
        Iterator<ObservationRelation> iterator = _waitingActions.iterator();
        while (iterator.hasNext())
        {
            ObservationRelation item = iterator.next();
            executeAction(item);
        }

        _waitingActions.clear();
    }

    /**
     * Follows getSubLevelDataRequest recursively and returns the deepest request. Example: A with
     * sub-level B with sub-level C returns C; a request without a sub-level returns itself.
     */
    private IDataRequest findLastDataRequest(IDataRequest dataRequest)
    {
        IDataRequest lastRequest = dataRequest;
        {
            IDataRequest currentRequest = lastRequest.getSubLevelDataRequest();
            if (currentRequest != null)
            {
                lastRequest = findLastDataRequest(currentRequest);
            }
        }

        return lastRequest;
    }

    /**
     * Returns a list of permission IDs
     *
     * @param actionId ID of the action, to which permission is bound
     * @return Returns a list of permission IDs
     */
    @Override
    public List<Integer> getActionPermissions(int actionId)
    {
        // Returns null for an action id that has no permission entry.
        return _actionPermissions.get(actionId);
    }

    @Override
    public Map<Integer, ComponentActionCommandInfo> getActionsCommands()
    {
        // Returns the internal map itself, so changes made by a caller alter what executeCommands
        // and isCommandForAction see.
        return _actionsCommands;
    }

    @Override
    public Map<Integer, CollectingDataRelation> getActionsDataRequest()
    {
        return _actionsDataRequest;
    }

    @Override
    public CollectingDataRelation getCollectingDataRelation()
    {
        return _collectingDataRelation;
    }

    /**
     * An explicit relation wins; only when it is null is the per-action-type map consulted, and
     * null is returned when neither exists. Example: null with type 12 registered gives the
     * registered relation, null with unregistered type 13 gives null.
     */
    private CollectingDataRelation getCollectingDataRelation(CollectingDataRelation collectingDataRelation, Action action)
    {
        CollectingDataRelation dataRelation;
        if (collectingDataRelation == null
                && this._actionsDataRequest.containsKey(action.getActionTypeId()))
        {
            dataRelation = this._actionsDataRequest.get(action.getActionTypeId());
        }
        else
        {
            dataRelation = collectingDataRelation;
        }

        return dataRelation;
    }

    @Override
    public int getComponentId()
    {
        return _componentId;
    }

    @Override
    public ComponentObjectMediator getComponentObjectMediator()
    {
        return _componentObjectMediator;
    }

    @Override
    public IContainer getContainer()
    {
        return _container;
    }

    /**
     * Zwraca kompozyt danych komponentu/
     *
     * @param dataRequestList Lista żądań.
     * @return Kompozyt danych komponentu.
     */
    @Override
    public final IComponentData getData(DataRequestList dataRequestList) throws Exception
    {
        // Data for a request list comes from the mediator, not from the container.
        return this._componentObjectMediator.getData(dataRequestList);
    }

    @Override
    public List<IComponentDataProperty> getDataProperties()
    {
        // Returns the live list that setProvidedDataProperties refills in place.
        return _dataProperties;
    }

    @Override
    public List<IComponentDataProperty> getDataSourceProperties()
    {
        return _dataSourceProperties;
    }

    @Override
    public Integer getDefinitionId()
    {
        return _definitionId;
    }

    @Override
    public IComponentData getGlobalComponentData()
    {
        return _globalComponentData;
    }

    @Override
    public List<Action> getInitialActions()
    {
        return _initialActions;
    }

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    @Override
    public int getOriginalId()
    {
        return _originalId;
    }

    @Override
    public int getObjectTypeId()
    {
        return _objectTypeId;
    }

    @Override
    public List<ObservationRelation> getObservationRelations()
    {
        // Live list searched by executeAction(int).
        return _observationRelations;
    }

    @Override
    public List<ObservationRelation> getObservers()
    {
        // Live list of relations added by register and scanned by onObservableActionsDone.
        return _observerList;
    }

    @Override
    public RepositoryInfo getRepositoryInfo()
    {
        return _repositoryInfo;
    }

    @Override
    public IComponentData getSharedComponentData()
    {
        return _sharedComponentData;
    }

    @Override
    public IComponentData getStaticComponentData()
    {
        return _staticComponentData;
    }

    @Override
    public List<ObservationRelation> getWaitingActions()
    {
        // Live queue filled while the component is inactive and cleared by executeWaitingActions.
        return _waitingActions;
    }

    @Override
    public void initialize(IControlContainer controlContainer, LayoutData layoutData)
            throws LibraryException, Exception
    {
        // Runs its body only until _isInitialized is true. A permission failure leaves it false,
        // so a later call tries again; a permitted but hidden component is marked initialized
        // without a view object, so later calls do nothing. If any step throws, _isInitializing
        // stays true.
        if (!_isInitialized)
        {
            _isInitializing = true;
            boolean hasPermissions = this.hasPermissions();
            if (hasPermissions)
            {
                boolean isVisible = this.isVisible();
                if (isVisible)
                {
                    // Layout data is required only when the component is permitted and visible.
                    if (layoutData == null)
                    {
                        throw new LibraryException(
                                Dictionary
                                        .getInstance()
                                        .translate("9b167d8f-4bd7-4b69-9521-be3d34778374",
                                                "Dane layoutu nie mogą być nullem.",
                                                ContextType.Error));
                    }

                    ComponentObjectProperties parameters = _componentObjectMediator
                            .getObjectProperties();
                    // The view object must be set on the mediator before the extension is created
                    // and before the mediator is initialized.
                    Object object = ComponentObjectCreator
                            .getInstance()
                            .create(_objectTypeId, _activity, parameters);
                    _componentObjectMediator.setObject(object);
                    _componentCustomExtension = ComponentExtensionCreator
                            .getInstance()
                            .create(this);
                    _componentObjectMediator.initialize(controlContainer, layoutData);
                    Iterator<Action> iterator = _initialActions.iterator();
                    while (iterator.hasNext())
                    {
                        Action item = iterator.next();
                        CollectingDataRelation collectingDataRelation = getCollectingDataRelation(
                                null, item);
                        // Each initial action is wrapped as a relation with observation id 0 and
                        // this component as both owner and source; if the component is not yet
                        // active these relations wait in the queue.
                        ObservationRelation observationRelation = new ObservationRelation(0, this,
                                this, item, collectingDataRelation);
                        this.executeAction(observationRelation);
                    }

                    if (_componentCustomExtension != null)
                    {
                        _componentCustomExtension.afterInitialization();
                    }
                }
            }

            _isInitializing = false;
            // The flag follows the permission result, not visibility.
            _isInitialized = hasPermissions;
        }
    }

    private boolean isVisible() throws Exception
    {
        // Visibility is decided by the mediator from the container's context entity, before the
        // view object exists.
        IEntityElement contextEntity = _container.getContextEntity();
        return _componentObjectMediator.getVisibility(contextEntity);
    }

    private boolean hasPermissions()
    {
        // Empty permission list gives true; a non-empty list with no checker gives false;
        // otherwise the checker decides.
        boolean result = true;
        boolean shouldCheckPermissions = _permission.size() > 0;
        if (shouldCheckPermissions)
        {
            if (_permissionCheck == null)
            {
                result = false;
            }
            else
            {
                result = _permissionCheck.hasPermission(_permission);
            }
        }

        return result;
    }

    @Override
    public boolean isActive()
    {
        return _isActive;
    }

    @Override
    public boolean isInitialized()
    {
        return _isInitialized;
    }

    @Override
    public boolean isInitializing()
    {
        return _isInitializing;
    }

    @Override
    public boolean isUpdating()
    {
        return _isUpdating;
    }

    @Override
    public void notifyObservers() throws Exception
    {
        // The copy-on-write list iterates over a snapshot, so relations added during an owner's
        // update are not visited in this pass and are removed by the clear that follows.
        Iterator<ObservationRelation> iterator = _notifyObservationRelationList.iterator();
        while (iterator.hasNext())
        {
            ObservationRelation item = iterator.next();
            item.getOwner().update(item);
        }
        _notifyObservationRelationList.clear();
    }

    @Override
    public void onActionsDone(List<Integer> actionTypeIds) throws Exception
    {
        if (_componentCustomExtension != null)
        {
            _componentCustomExtension.beforeOnActionsDone(actionTypeIds);
        }

        // Pending notifications are dropped and the finished action types replace the previous set
        // before commands run, because executeCommands may notify observers synchronously and
        // onObservableActionsDone matches against this list.
        _notifyObservationRelationList.clear();
        _actionTypeIdList.clear();
        _actionTypeIdList.addAll(actionTypeIds);
        this.executeCommands(actionTypeIds);
    }

    private void onCommandDataSet(IComponentData componentData, Action action,
                                  List<ICommand> commandList, Integer containerComponentId,
                                  CollectingDataRelation collectingDataRelation,
                                  Map<Integer, List<EntityFieldCommandCondition>> commandsConditions)
            throws Exception
    {
        // Processing runs before the extension hook so the extension sees processed data; the
        // command manager then receives the callback that drives observer notification.
        IComponentData data = processComponentData(componentData, action, collectingDataRelation);
        if (_componentCustomExtension != null)
        {
            _componentCustomExtension.afterProcessComponentData(action, data);
        }

        CommandManager.getInstance().executeCommands(action, commandList, commandsConditions, data,
                _container, _onExecuteCommands, containerComponentId, _activity, this);
    }

    @SuppressLint("UseSparseArrays")
    public IComponentData processComponentData(IComponentData componentData, Action action,
                                               CollectingDataRelation collectingDataRelation) throws Exception
    {
        // Fresh maps are filled from the relation, so the processor always gets non-null maps,
        // empty when there is no relation.
        Map<Integer, Boolean> dataCreations = new HashMap<>();
        Map<Integer, List<IComponentDataRelationship>> dataRelations = new HashMap<>();
        if (collectingDataRelation != null)
        {
            dataCreations.putAll(collectingDataRelation.getDataCreation());
            dataRelations.putAll(collectingDataRelation.getDataRelation());
        }

        return _container.getComponentDataProcessor().processData(componentData, dataCreations,
                dataRelations, action);
    }

    private void onDataSet(IComponentData componentData, Action action) throws Exception
    {
        this.doAction(action, componentData);
    }

    @Override
    public void onObservableActionsDone() throws Exception
    {
        // An observer is added once per matching action type. Example: finished types [4, 9] and
        // an observer watching [9, 4] add it twice, so its owner is updated twice.
        Iterator<ObservationRelation> observationRelationIterator = _observerList.iterator();
        while (observationRelationIterator.hasNext())
        {
            ObservationRelation item = observationRelationIterator.next();
            Iterator<Integer> actionIterator = item.getObservationActionTypes().iterator();
            while (actionIterator.hasNext())
            {
                Integer actionTypeId = actionIterator.next();
                if (_actionTypeIdList.contains(actionTypeId))
                {
                    _notifyObservationRelationList.add(item);
                }
            }
        }
        this.notifyObservers();
    }

    @Override
    public void parentActive(boolean isActive) throws Exception
    {
        // Only forwarded to the mediator; the component's own active flag and queue are untouched.
        _componentObjectMediator.parentActive(isActive);
    }

    @Override
    public void register(ObservationRelation observer)
            throws Exception
    {
        if (observer == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("924d5371-b33d-43b8-bd50-9e84a9a4ee8f",
                            "Element do dodania nie może być nullem.", ContextType.Error));
        }

        // Duplicates are kept, so a relation registered twice is also notified twice.
        _observerList.add(observer);
    }

    /**
     * Uaktualnienie danych globalnych.
     *
     * @param data Dane globalne.
     */
    @Override
    public void setGlobalComponentData(IComponentData data) throws Exception
    {
        // Null is ignored. The first call creates an empty EntityData and later calls merge into
        // it, so data accumulates; the argument must be an EntityData. The mediator is told to
        // refresh after the merge.
        if (data != null)
        {
            EntityData entityData = (EntityData) data;
            if (_globalComponentData == null)
            {
                _globalComponentData = new EntityData();
            }
            ((EntityData) _globalComponentData).merge(entityData);
            this._componentObjectMediator.passRefreshGlobalDataAction();
        }
    }

    /**
     * Ustawia widok jako aktywny.
     *
     * @param isActive Czy widok jest aktywny.
     */
    @Override
    public void setIsActive(boolean isActive) throws Exception
    {
        // Order: store the flag, run the bind-context action, tell listeners, then flush the queue
        // when active. The bind-context relation stays queued, so on activation it also runs again
        // from executeWaitingActions.
        _isActive = isActive;
        this.executeSetContextAction();
        for (OnActivateChanged onActivateChanged : _onActivateChangedList)
        {
            onActivateChanged.activateChanged(this, _isActive);
        }

        if (_isActive)
        {
            this.executeWaitingActions();
        }
    }

    private void executeSetContextAction() throws Exception
    {
        ObservationRelation result = findBindContextAction();
        if (result != null)
        {
            instantExecuteAction(result);
        }
    }

    /**
     * Returns the first waiting relation whose action type equals BindContextId, or null.
     */
    private ObservationRelation findBindContextAction()
    {
        ObservationRelation result = null;
        Iterator<ObservationRelation> iterator = _waitingActions.iterator();
        while (iterator.hasNext() && result == null)
        {
            ObservationRelation item = iterator.next();
            Action action = item.getAction();
            if (action.getActionTypeId() == BindContextId)
            {
                result = item;
            }
        }

        return result;
    }

    @Override
    public void setObjectProperties(ComponentObjectProperties componentObjectProperties)
            throws Exception
    {
        // initialize passes the mediator's object properties to the object creator, so this is
        // read when the view object is created.
        if (componentObjectProperties == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("265882ce-98cb-42b1-b685-b985251f933f",
                            "Właściowści obiektu nie mogą być nullem.", ContextType.Error));
        }

        _componentObjectMediator.setObjectProperties(componentObjectProperties);
    }

    @Override
    public void setOnActivateChanged(OnActivateChanged activateChanged)
    {
        // Listeners accumulate; the same listener added twice is called twice on each change.
        _onActivateChangedList.add(activateChanged);
    }

    @Override
    public void setOnPermissionCheck(OnPermissionCheck permissionCheck)
    {
        // Replaces any earlier checker.
        _permissionCheck = permissionCheck;
    }

    /**
     * Ustawia listę właściwości danych.
     *
     * @param componentDataProperties Lista właściwości danych komponentu.
     */
    @Override
    public void setProvidedDataProperties(List<IComponentDataProperty> componentDataProperties)
            throws LibraryException
    {
        if (componentDataProperties == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("a2154c15-908f-4703-838c-4a6374f0ee50",
                            "Lista nie może być nullem.", ContextType.Error));
        }

        // Cleared and refilled in place, so references obtained from getDataProperties see the new
        // contents.
        _dataProperties.clear();
        _dataProperties.addAll(componentDataProperties);
    }

    /**
     * Set list of properties.
     *
     * @param componentDataProperties list of component data properties.
     */
    @Override
    public void setProvidedSourceDataProperties(List<IComponentDataProperty> componentDataProperties)
            throws LibraryException
    {
        if (componentDataProperties == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("a2154c15-908f-4703-838c-4a6374f0ee50",
                            "Lista nie może być nullem.", ContextType.Error));
        }

        // Same in-place refill as for data properties, for the list returned by
        // getDataSourceProperties.
        _dataSourceProperties.clear();
        _dataSourceProperties.addAll(componentDataProperties);
    }

    @Override
    public void setSharedComponentData(IComponentData data) throws Exception
    {
        // Same accumulate-and-refresh pattern as the global data, for the shared holder.
        if (data != null)
        {
            EntityData entityData = (EntityData) data;
            if (_sharedComponentData == null)
            {
                _sharedComponentData = new EntityData();
            }
            ((EntityData) _sharedComponentData).merge(entityData);
            this._componentObjectMediator.passRefreshSharedDataAction();
        }
    }

    @Override
    public void setStaticComponentData(IComponentData data) throws Exception
    {
        // Same accumulate-and-refresh pattern for the static holder.
        if (data != null)
        {
            EntityData entityData = (EntityData) data;
            if (_staticComponentData == null)
            {
                _staticComponentData = new EntityData();
            }
            ((EntityData) _staticComponentData).merge(entityData);
            this._componentObjectMediator.passRefreshStaticDataAction();
        }
    }

    @Override
    public void reloadStaticData(IComponentData data) throws Exception
    {
        // Like setStaticComponentData, but reloadEntities runs after the merge and before the
        // mediator is told to refresh.
        if (data != null)
        {
            EntityData entityData = (EntityData) data;
            if (_staticComponentData == null)
            {
                _staticComponentData = new EntityData();
            }
            ((EntityData) _staticComponentData).merge(entityData);
            ((EntityData) _staticComponentData).reloadEntities();
            this._componentObjectMediator.passRefreshStaticDataAction();
        }
    }

    @Override
    public void showMessage(String message)
    {
        // Messages are shown by the mediator.
        _componentObjectMediator.showMessage(message);
    }

    @Override
    public void unregister(ObservationRelation observer)
            throws Exception
    {
        if (observer == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("924d5371-b33d-43b8-bd50-9e84a9a4ee8f",
                            "Element do dodania nie może być nullem.", ContextType.Error));
        }

        // Removes only the first equal entry; a relation registered twice stays once, and an
        // absent one changes nothing.
        _observerList.remove(observer);
    }

    @Override
    public void update(ObservationRelation item) throws Exception
    {
        if (item == null)
        {
            throw new LibraryException(Dictionary
                    .getInstance()
                    .translate("5a3e9827-5eae-42af-96ed-2e50ceb10123",
                            "Element do uaktualnienia nie może być nullem.", ContextType.Error));
        }

        // The flag is true only while executeAction runs; when inactive that is just the queueing,
        // and an exception leaves it true.
        _isUpdating = true;
        this.executeAction(item);
        _isUpdating = false;
    }

    @Override
    public void afterInitializeChildren() throws Exception
    {
        // The mediator runs first, then the extension if one was created in initialize.
        _componentObjectMediator.afterInitializeChildren();
        if (_componentCustomExtension != null)
        {
            _componentCustomExtension.afterInitializeChildren();
        }
    }

    /**
     * Zwraca object customize.
     *
     * @return Rozszerzenie customize.
     */
    @Override
    public IComponentCustomExtension getComponentCustomExtension()
    {
        // Null until initialize has created an extension, or when the creator returned none.
        return this._componentCustomExtension;
    }

    @Override
    public void setRefreshConditionEntityMapping(String mapping)
    {
        // These setters overwrite the refresh values from the constructor; this class only stores
        // them for the getters.
        _refreshConditionEntityMapping = mapping;
    }

    @Override
    public void setRefreshConditionEntityFieldValue(Integer entityFieldValue)
    {
        _refreshConditionEntityFieldValue = entityFieldValue;
    }

    @Override
    public void setRefreshEntityId(Integer entityId)
    {
        _refreshEntityId = entityId;
    }

    @Override
    public String getRefreshConditionEntityMapping()
    {
        return _refreshConditionEntityMapping;
    }

    @Override
    public Integer getRefreshConditionEntityFieldValue()
    {
        return _refreshConditionEntityFieldValue;
    }

    @Override
    public Integer getRefreshEntityId()
    {
        return _refreshEntityId;
    }

    @Override
    public boolean isCommandForAction(int actionTypeId)
    {
        // True when the action type has command info, whether from the constructor or
        // addActionCommand.
        return this._actionsCommands.containsKey(actionTypeId);
    }

    @Override
    public Context getContext()
    {
        // The context is the activity given to the constructor.
        return _activity;
    }

    @Override
    public String getConnectedCollectionEntityFieldMapping()
    {
        return _connectedCollectionEntityFieldMapping;
    }

    @Override
    public String getConnectedCollectionMappingEnitytFieldMapping()
    {
        return _connectedCollectionMappingEnitytFieldMapping;
    }

    @Override
    public String getConnectedEntityElementMapping()
    {
        return _connectedEntityElementMapping;
    }

    @Override
    public Integer getConnectedEntityId()
    {
        return _connectedEntityId;
    }

    @Override
    public String getConnectedSecondaryEntityFieldMapping()
    {
        return _connectedSecondaryEntityFieldMapping;
    }

    @Override
    public boolean isAutobinding()
    {
        return _autobinding;
    }

    @Override
    public void setAutobinding(boolean autobinding)
    {
        _autobinding = autobinding;
    }

    @Override
    public void setConnectedCollectionEntityFieldMapping(String connectedCollectionEntityFieldMapping)
    {
        _connectedCollectionEntityFieldMapping = connectedCollectionEntityFieldMapping;
    }

    @Override
    public void setConnectedCollectionMappingEnitytFieldMapping(String connectedCollectionMappingEnitytFieldMapping)
    {
        _connectedCollectionMappingEnitytFieldMapping = connectedCollectionMappingEnitytFieldMapping;
    }

    @Override
    public void setConnectedEntityElementMapping(String connectedEntityElementMapping)
    {
        _connectedEntityElementMapping = connectedEntityElementMapping;
    }

    @Override
    public void setConnectedEntityId(Integer connectedEntityId)
    {
        _connectedEntityId = connectedEntityId;
    }

    @Override
    public void setConnectedSecondaryEntityFieldMapping(String connectedSecondaryEntityFieldMapping)
    {
        _connectedSecondaryEntityFieldMapping = connectedSecondaryEntityFieldMapping;
    }

    @Override
    public void setEntityToAutoBind(IEntityElement entity)
    {
        _entityToAutoBind = entity;
    }

    @Override
    public IEntityElement getEntityToAutoBind()
    {
        return _entityToAutoBind;
    }

    @Override
    public Integer getRequiredRuleSetId()
    {
        return _requiredRuleSetId;
    }

    @Override
    public Integer getEnabledRuleSetId()
    {
        return _enabledRuleSetId;
    }

    @Override
    public Integer getVisibleRuleSetId()
    {
        return _visibleRuleSetId;
    }

    @Override
    public Integer getValidationAlgorithmId()
    {
        return _validationAlgorithmId;
    }

    @Override
    public void executeAction(int actionId) throws Exception
    {
        // Finds the first observation relation whose action type equals actionId and runs it
        // through the private executeAction, so it is queued while inactive. Example: relations of
        // types [3, 7, 7] with actionId 7 run only the first type-7 relation; no match does
        // nothing.
        ObservationRelation actionRelation = null;
        Iterator<ObservationRelation> iterator = _observationRelations.iterator();
        while (iterator.hasNext() && actionRelation == null)
        {
            ObservationRelation item = iterator.next();
            int itemActionId = item.getAction().getActionTypeId();
            if (itemActionId == actionId)
            {
                actionRelation = item;
            }
        }

        if (actionRelation != null)
        {
            this.executeAction(actionRelation);
        }
    }
}
