/*
 * Holds one window's components by ID and gives access to the window, the context entity and the
 * data processor. getData gathers data for an action from a CollectingDataRelation, which lists
 * per component what to request.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IContainerWindow;

import java.util.Map;

/**
 * Kontener komponentów jednego okna (implementacja: {@link Container}).
 */
public interface IContainer {
    IComponent getComponent(int componentId);
    /**
     * Finds a component by its original ID, the value IComponent.getOriginalId returns, rather
     * than by its component ID.
     */
    IComponent getOriginalComponent(int originalComponentId);
    IComponentDataProcessor getComponentDataProcessor();
    int getComponentId();
    Map<Integer, IComponent> getComponents();
    IComponent getContainerComponent() throws LibraryException;
    int getContainerId();
    int getUniqueContainerId();
    IComponentData getData(CollectingDataRelation collectingDataRelation, Action action) throws Exception;
    void putComponent(IComponent component);
    void removeComponent(IComponent component);
    IContainerWindow getContainerWindow();
    void setContainerWindow(IContainerWindow containerWindow);
    int getContainerBaseViewId();
    void setContextEntity(IEntityElement contextEntity);
    IEntityElement getContextEntity();
}
