package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityFieldCommandCondition;
import ZallaTia.Common.Exception.LibraryException;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that passes command lists to the configured ICommandExecutor after an
 * optional permission check.
 */
public class CommandManager {

	private static volatile CommandManager _instance = null;
	private AfterCommandsExecution _afterCommandsExecution = null;
	private BeforeCommandsExecution _beforeCommandsExecution = null;
	private ICommandExecutor _commandExecutor = null;

	/**
	 * Returns the sole instance of command manager.
	 * 
	 * @return The command manager instance
	 */
	public static CommandManager getInstance() {
		// Double-checked locking. The volatile field makes the fully built instance visible to
		// other threads.
		if (_instance == null) {
			synchronized (CommandManager.class) {
				if (_instance == null) {
					_instance = new CommandManager();
				}
			}
		}

		return _instance;
	}

	private CommandManager() {
	}

	/**
	 * Executes a list of commands
	 * 
	 * @param action
	 *            Initial action that invoked the command
	 * @param commandList
	 *            List of commands to be executed
	 * @param commandsConditions
	 *            Dictionary of commands conditions indexed by command ID
	 * @param componentData
	 *            Data associated with the invoking action to be used in the
	 *            commands execution
	 * @param container
	 *            Container
	 * @param onExecuteCommands
	 *            Callback to be performed after execution has finished
	 * @param containerComponentId
	 *            ID of the container component
	 * @param activity
	 *            Activity
	 * @param component
	 *            Component that invoked the commands
	 * @throws Exception
	 *             Exception
	 */
	public void executeCommands(Action action, List<ICommand> commandList,
			Map<Integer, List<EntityFieldCommandCondition>> commandsConditions,
			IComponentData componentData, IContainer container, OnExecuteCommands onExecuteCommands, Integer containerComponentId,
			Activity activity, Component component) throws Exception {
		// The executor must be set before any commands run, so this fails early with a
		// LibraryException.
		if (_commandExecutor == null) {
			throw new LibraryException(Dictionary.getInstance().translate(
					"d78af2da-9672-4cbe-b843-4dbe9fe07cce",
					"Wykonawca komend nie może być nullem.", ContextType.Error));
		}

		boolean execute = true;
		// When no checker is set, every command list is executed.
		if (_beforeCommandsExecution != null) {
			execute = _beforeCommandsExecution.checkPermissions(action,
					commandList, component);
		}

		// When the check denies, nothing runs and this method never calls onExecuteCommands.
		if (execute) {
			_commandExecutor.executeCommands(commandList, commandsConditions,
					componentData, container, onExecuteCommands, containerComponentId, activity, component);
		}
	}

	public void setAfterCommandsExecution(
			AfterCommandsExecution afterCommandsExecution) {
		_afterCommandsExecution = afterCommandsExecution;
	}

	/**
	 * Null is accepted and turns the permission check off.
	 */
	public void setBeforeCommandsExecution(
			BeforeCommandsExecution beforeCommandsExecution) {
		_beforeCommandsExecution = beforeCommandsExecution;
	}

	/**
	 * Sets the command executor
	 * 
	 * @param commandExecutor
	 *            Command executor
	 * @throws LibraryException
	 *             When the command executor is null
	 */
	public void setCommandExecutor(ICommandExecutor commandExecutor)
			throws LibraryException {
		// Null is rejected, so once an executor is set it can be replaced but never cleared.
		if (commandExecutor == null) {
			throw new LibraryException(Dictionary.getInstance().translate(
					"d78af2da-9672-4cbe-b843-4dbe9fe07cce",
					"Wykonawca komend nie może być nullem.", ContextType.Error));
		}

		_commandExecutor = commandExecutor;
	}

	public void setBeforeCommandExecution(
			BeforeCommandExecution commandExecution) throws LibraryException {
		// The per-command hook is stored on the executor itself. Replacing the executor afterwards
		// drops this hook.
		if (_commandExecutor == null) {
			throw new LibraryException(Dictionary.getInstance().translate(
					"d78af2da-9672-4cbe-b843-4dbe9fe07cce",
					"Wykonawca komend nie może być nullem.", ContextType.Error));
		}

		_commandExecutor.setBeforeCommandExecution(commandExecution);
	}
	
}
