package ZallaTia.Replication;

/**
 * Rodzaj komunikacji z serwerem replikacji. ReplicationClient obsługuje tylko gniazdo.
 */
public enum CommunicationType
{
    Socket
}
