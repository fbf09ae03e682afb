/*
 * Per-command permission hook that CommandManager passes to the command executor.
 */
package ZallaTia.Common.Component;

public interface BeforeCommandExecution {

	boolean checkPermissions(ICommand command, IComponent component) throws Exception;
	
}
