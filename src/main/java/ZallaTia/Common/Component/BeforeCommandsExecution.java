/*
 * Batch permission hook; CommandManager runs the command list only when this returns true.
 */
package ZallaTia.Common.Component;

import java.util.List;

public interface BeforeCommandsExecution {

	boolean checkPermissions(Action action, List<ICommand> commands, IComponent container) throws Exception;
	
}
