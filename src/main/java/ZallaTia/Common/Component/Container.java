/*
 * Keeps the components of one opened container in a map keyed by component ID, along with the
 * container's IDs, window, root view ID, context entity and the shared entity data processor.
 * Components are looked up by current ID with one hash lookup, or by original ID with a linear
 * scan. getData walks a collecting relation's request map, asks each named component for its
 * requested data, and merges that and the relation's static data into one new EntityData.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityDataProcessor;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IContainerWindow;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Container object inheriting from {@link IContainer}
 */
@SuppressLint("UseSparseArrays")
public class Container implements IContainer {

    /**
     * Keyed by each component's getComponentId() at the time it is put; as a HashMap, its
     * iteration order in getOriginalComponent and getData is unspecified.
     */
    private final Map<Integer, IComponent> _components = new HashMap<Integer, IComponent>();
    private IComponentDataProcessor _componentDataProcessor = null;
    private final int _containerId;
    /**
     * ID of the container's own component inside _components; it stays 0 until
     * setContainerComponentId is called.
     */
    private int _componentId;
    private final int _uniqueContainerId;
    private final int _containerBaseViewId;
    private IContainerWindow _containerWindow;
    private IEntityElement _contextEntity;

    /**
     * Constructor of container inheriting from {@link IContainer}
     * @param containerId ID of new container
     * @param uniqueContainerId Unique counter's identifier, needed to create the unique views
     * @param containerWindow Instance of an IWindow context
     * @param containerBaseViewId ID of the root View object, coming from Android Framework
     * @throws LibraryException Exception can be thrown when
     * {@link EntityDataProcessor#getInstance()} throws exception
     */
    public Container(int containerId, int uniqueContainerId, IContainerWindow containerWindow, int containerBaseViewId) throws LibraryException {
        _containerId = containerId;
        // A LibraryException from EntityDataProcessor.getInstance() leaves the constructor, so no
        // container is created.
        _componentDataProcessor = EntityDataProcessor.getInstance();
        _uniqueContainerId = uniqueContainerId;
        _containerWindow = containerWindow;
        _containerBaseViewId = containerBaseViewId;
    }

    @Override
    public IComponent getComponent(int componentId) {
        return _components.get(componentId);
    }

    @Override
    public IComponent getOriginalComponent(int originalComponentId) {
        IComponent result = null;

        Iterator<IComponent> iterator = _components.values().iterator();
        // Stops at the first component whose original ID matches. If several match, which one is
        // returned depends on hash order, and null means none matched.
        while(iterator.hasNext() && result == null) {
            IComponent item = iterator.next();
            if(item.getOriginalId() == originalComponentId) {
                result = item;
            }
        }

        return result;
    }

    @Override
    public IComponentDataProcessor getComponentDataProcessor() {
        return _componentDataProcessor;
    }

    @Override
    public int getComponentId() {
        return _componentId;
    }

    @Override
    public Map<Integer, IComponent> getComponents() {
        // Returns the backing map itself, so changes made through it change the container.
        return _components;
    }

    @Override
    public IComponent getContainerComponent() throws LibraryException {
        // Looks up _componentId, which is 0 if setContainerComponentId was never called; a missing
        // component becomes a LibraryException rather than a null.
        IComponent containerComponent = getComponent(_componentId);

        if (containerComponent == null) {
            throw new LibraryException(Dictionary.getInstance().translate("306cc303-c374-4046-aa72-29ea4a9b4106", "Nie znaleziono komponentu kontenera.", ContextType.Error));
        }

        return containerComponent;
    }

    @Override
    public int getContainerId() {
        return _containerId;
    }

    @Override
    public int getUniqueContainerId() {
        return _uniqueContainerId;
    }

    @Override
    public IComponentData getData(CollectingDataRelation collectingDataRelation, Action action) throws Exception {
        // A fresh result on each call; with a null relation it comes back empty.
        EntityData componentData = new EntityData();

        if (collectingDataRelation != null) {
            DataRequestManager dataRequestManager = collectingDataRelation.getDataRequestManager();

            if (dataRequestManager != null) {
                Iterator<Map.Entry<Integer, DataRequestList>> entryIterator = dataRequestManager.getRequest().entrySet().iterator();
                while(entryIterator.hasNext()) {
                    Map.Entry<Integer, DataRequestList> dataRequestEntry = entryIterator.next();

                    int componentId = dataRequestEntry.getKey();
                    DataRequestList dataRequestList = dataRequestEntry.getValue();

                    // Every component ID in the request map must be registered here, or component
                    // is null and the next call fails.
                    IComponent component = _components.get(componentId);
                    IComponentData itemData = component.getData(dataRequestList);

                    // Each component's data must be an EntityData for this cast to succeed.
                    componentData.merge((EntityData) itemData);
                }
            }

            // Static data is merged after all requested component data, even when the relation has
            // no data request manager.
            Iterator<IComponentData> iterator = collectingDataRelation.getStaticData();
            while(iterator.hasNext()) {
                IComponentData item = iterator.next();
                componentData.merge((EntityData) item);
            }

        }

        return componentData;
    }

    @Override
    public void putComponent(IComponent component) {
        // A component whose ID is already present replaces the earlier entry.
        _components.put(component.getComponentId(), component);
    }

    @Override
    public void removeComponent(IComponent component) {
        // Removes whatever entry is stored under this component's ID, even if it is a different
        // object.
        _components.remove(component.getComponentId());
    }

    public void setContainerComponentId(int componentId) {
        _componentId = componentId;
    }

    @Override
    public IContainerWindow getContainerWindow() {
        return _containerWindow;
    }

    @Override
    public void setContainerWindow(IContainerWindow containerWindow) {
        _containerWindow = containerWindow;
    }

    @Override
    public int getContainerBaseViewId() {
        return _containerBaseViewId;
    }

    @Override
    public void setContextEntity(IEntityElement contextEntity) {
        _contextEntity = contextEntity;
    }
    @Override
    public IEntityElement getContextEntity() {
        return _contextEntity;
    }
}
