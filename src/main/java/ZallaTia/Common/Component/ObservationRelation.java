/*
 * Links a source component to an owner. The ID, both components, the owner's action and the
 * data-collection description are fixed at construction. The action types that trigger the
 * relation are added afterwards through the list that getObservationActionTypes returns.
 */
package ZallaTia.Common.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Relacja obserwacji: po zakończeniu akcji wymienionych typów przez komponent źródłowy, właściciel
 * wykonuje swoją akcję z danymi zebranymi według relacji zbierania danych.
 */
public class ObservationRelation {

    private final int _observationId;
    private final IComponent _source;
    private final IComponent _owner;
    private final Action _action;
    private final CollectingDataRelation _collectingDataRelation;
    /**
     * Starts empty and has no setter; the getter returns this list itself, and that is the only
     * way to add trigger types.
     */
    private final List<Integer> _observationActionTypes = new ArrayList<Integer>();

    public ObservationRelation(int observationId, IComponent source, IComponent owner, Action action,
                               CollectingDataRelation collectingDataRelation) {
        _observationId = observationId;
        _source = source;
        _owner = owner;
        _action = action;
        _collectingDataRelation = collectingDataRelation;
    }

    public int getObservationId() {
        return _observationId;
    }

    public IComponent getSource() {
        return _source;
    }

    public IComponent getOwner() {
        return _owner;
    }

    public Action getAction() {
        return _action;
    }

    public CollectingDataRelation getCollectingDataRelation() {
        return _collectingDataRelation;
    }

    public List<Integer> getObservationActionTypes() {
        return _observationActionTypes;
    }
}
