/*
 * Runs a list of commands with per-command conditions keyed by command ID. CommandManager checks
 * batch permissions first, then calls this, and forwards a per-command permission hook through
 * setBeforeCommandExecution.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.EntityFieldCommandCondition;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public interface ICommandExecutor {
	
	 void executeCommands(List<ICommand> commands, Map<Integer, List<EntityFieldCommandCondition>> commandsConditions, IComponentData componentData, IContainer container, OnExecuteCommands onExecuteCommands, Integer containerComponentId, Activity activity, IComponent component) throws Exception;
	
	 void setBeforeCommandExecution(BeforeCommandExecution beforeCommandsExecution);
	 
}
