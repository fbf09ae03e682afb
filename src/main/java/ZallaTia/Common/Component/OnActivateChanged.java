/*
 * Callback that receives the component whose activity changed and its new active state.
 */
package ZallaTia.Common.Component;

/**
 * Zmiana aktywności komponentu.
 */
public interface OnActivateChanged {
    void activateChanged(IComponent component, boolean isActive) throws Exception;
}
