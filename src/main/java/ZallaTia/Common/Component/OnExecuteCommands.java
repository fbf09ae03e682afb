package ZallaTia.Common.Component;

/**
 * DESCRIPTION: Wykonywanie komend zakończone
 */
public interface OnExecuteCommands {

	/**
	 * Receives whether the commands were committed, and may throw back to its caller.
	 */
	public void onExecuteCommands(boolean isCommited) throws Exception;
	
}
