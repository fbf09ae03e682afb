package ZallaTia.Replication;

/**
 * Błąd replikacji wraz ze stanem (kodem) replikacji, który trafia do ReplicationInfo i do serwera.
 */
public class ReplicationException extends Exception
{
    private final ReplicationState _state;

    public ReplicationException(String message)
    {
        this(message, ReplicationState.UnknownError);
    }

    public ReplicationException(String message, ReplicationState state)
    {
        super(message);
        _state = state;
    }

    public ReplicationException(String message, Throwable cause, ReplicationState state)
    {
        super(message, cause);
        _state = state;
    }

    public ReplicationState getState()
    {
        return _state;
    }
}
