/*
 * Holds the commands to run after a component action. The constructor copies the command IDs and
 * the condition map into its own collections, so later changes to the caller's collections are not
 * seen here.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.EntityFieldCommandCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Komendy uruchamiane po akcji komponentu: ich ID, warunki według ID komendy i opcjonalny
 * komponent kontenera.
 */
public class ComponentActionCommandInfo {

    private final List<Integer> _commandList = new ArrayList<Integer>();
    private final Map<Integer, List<EntityFieldCommandCondition>> _commandsConditions = new HashMap<Integer, List<EntityFieldCommandCondition>>();
    private final Integer _containerComponentId;

    public ComponentActionCommandInfo(List<Integer> commandList, Map<Integer, List<EntityFieldCommandCondition>> commandsConditions,
                                      Integer containerComponentId) {
        // commandList must not be null, because addAll would throw NullPointerException; a null
        // commandsConditions only leaves the condition map empty.
        _commandList.addAll(commandList);
        if (commandsConditions != null) {
            _commandsConditions.putAll(commandsConditions);
        }
        // The container component ID may be null when no container component is given.
        _containerComponentId = containerComponentId;
    }

    public List<Integer> getCommandList() {
        return _commandList;
    }

    public Map<Integer, List<EntityFieldCommandCondition>> getCommandsConditions() {
        return _commandsConditions;
    }

    public Integer getContainerComponentId() {
        return _containerComponentId;
    }
}
