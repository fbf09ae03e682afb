package ZallaTia.Common;

import ZallaTia.Common.Layout.Unit;

import java.util.UUID;

/**
 * Kontrakt kontrolki: identyfikator, wartość, rozmiary, dostępność i widoczność (z wymuszeniem
 * "hard", które ma pierwszeństwo przed zwykłym ustawieniem) oraz zdarzenia ich zmian.
 */
public interface IControl {
    /**
     * Zdarzenie zmiany dostępności kontrolki
     */
    interface OnEnabledChanged {
        void enabledChanged(boolean enabled);
    }

    /**
     * Zdarzenie zmiany widoczności kontrolki
     */
    interface OnVisibleChanged {
        void visibleChanged(boolean visible);
    }

    /**
     * Zdarzenie zmiany widoczności okna, w którym jest kontrolka
     */
    interface OnWindowVisibilityChanged {
        void windowVisibilityChanged(boolean visible);
    }

    UUID getObjectId();
    Object getValue() throws Exception;
    void setValue(Object value);
    IControl getControlParent();
    Unit getControlHeight();
    Unit getControlWidth();
    Unit getMinHeightAsUnit();
    Unit getMinWidthAsUnit();
    void setMinHeight(Unit minHeight);
    void setMinWidth(Unit minWidth);
    boolean isEnabled();
    void setEnabled(boolean enabled);
    void setCanBeEnabled(boolean canBeEnabled);
    void setHardEnabled(Boolean hardEnabled);
    boolean isVisible();
    void setVisible(boolean visible);
    void setHardVisible(Boolean hardVisible);
    void setOnEnabledChanged(OnEnabledChanged onEnabledChanged);
    void setOnVisibleChanged(OnVisibleChanged onVisibleChanged);
    void setBackgroundColor(int backgroundColor);
}
