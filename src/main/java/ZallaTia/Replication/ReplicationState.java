/*
 * Lists the status codes that replication reports, each tied to a fixed number, and maps a number
 * back to its state.
 */
package ZallaTia.Replication;

public enum ReplicationState
{
    /**
     * Codes fall into bands: 0 to 23, 100 to 107, 150, 300 and 301, 998 and 999, 1001 to 1005,
     * 1100 to 1104, 1201 to 1205, 1301, and 9998 and 9999. DataService raises 1203 and 1204.
     */
    Ok(0),
    ApplicationVersionUnsupported(1),
    DeviceUnknown(2),
    AuthenticationError(3),
    UnknownDataProtocol(4),
    UnknownCommunicationProtocol(5),
    PermissionDenied(6),
    DeviceNotRegistered(7),
    UserNotRegistered(8),
    ApplicationVersionUnsupported2(9),
    DemoVersionEndError(20),
    LicenseAmountOverrunError(21),
    CentralApplicationVersionError(22),
    CertificateError(23),

    CommandUnknown(100),
    NoScriptForEvent(101),
    ScriptReturnNoData(102),
    IllegalArgumentCount(105),
    IllegalArgumentType(106),
    IncorrectClientRequest(107),

    CommunicationProtocolError(150),

    SqlError(300),
    NoProperLicence(301),

    SystemError(998),
    LogicalServerError(999),

    ComunicationTypeError(1001),
    ProviderTypeError(1002),
    UnknownCommandType(1003),
    DataTransferProtocolVersionError(1004),
    CommunicationProtocolVersionError(1005),

    ConnectionError(1100),
    ComunicationError(1101),
    TimeOutError(1102),
    UserBreakError(1103),
    BadResponseError(1104),

    RemoveTriggersError(1201),
    RestoreTriggersError(1202),
    AfterUploadError(1203),
    AfterDownloadError(1204),
    DatabaseError(1205),

    CommunicationError(1301),

    Warning(9998),
    UnknownError(9999);

    private int _value;

    /**
     * Scans the constants in declaration order and stops at the first match. For example, 1203
     * returns AfterUploadError, while a number with no constant, such as 10, returns null, so
     * callers must handle a null result.
     */
    public static ReplicationState getState(int value)
    {
        ReplicationState result = null;
        int elementsCount = values().length;

        for (int i = 0; i < elementsCount && result == null; i++) {
            ReplicationState element = values()[i];

            if (element.getValue() == value) {
                result = element;
            }
        }

        return result;
    }

    ReplicationState(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
