package ZallaTia.Common.Component;

/**
 * Komenda wykonywana przez ICommandExecutor po akcji komponentu.
 */
public interface ICommand {
}
