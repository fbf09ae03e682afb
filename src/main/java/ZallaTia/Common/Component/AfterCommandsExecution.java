/*
 * Marker interface with no methods; CommandManager stores one through setAfterCommandsExecution.
 */
package ZallaTia.Common.Component;

public interface AfterCommandsExecution {

}
