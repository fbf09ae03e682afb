/*
 * Holds the settings for one replication run as a mutable bean: where to connect, receive and send
 * timeouts, fixed buffer sizes, protocol versions, and the application, device and user fields
 * sent to the server. Nothing is validated here, and ICommunicationService.open takes it as its
 * first argument.
 */
package ZallaTia.Replication;

/**
 * Ustawienia jednej replikacji: serwer, limity czasu, protokoły i dane aplikacji oraz użytkownika
 * przesyłane w komunikacie połączenia.
 */
public class ReplicationSettings
{
    /**
     * Defaults to Socket, the only CommunicationType value, so no setType call is needed.
     */
    private CommunicationType _type = CommunicationType.Socket;
    private String _address;
    /**
     * The port and both timeouts are primitive ints that stay 0 until set; no range is checked.
     */
    private int _port;
    private int _receiveTimeout;
    private int _sendTimeout;
    /**
     * Both buffer sizes stay at 65536 bytes because they have no setters; ServerOutputStream
     * hardcodes the same 65536-byte size for its own buffer.
     */
    private int _receiveBufferSize = 65536;
    private int _sendBufferSize = 65536;
    /**
     * Protocol versions are free-form strings, so no format is enforced here.
     */
    private String _dataTransferProtocolVersion;
    private String _communicationProtocolVersion;
    private String _deviceNumber;
    private String _appName;
    /**
     * appId and appVersionId are ints defaulting to 0, so an unset id looks the same as an
     * explicit 0, while the name fields stay null until set.
     */
    private int _appId;
    private String _appVersionName;
    private int _appVersionId;
    private String _scriptVersionName;
    private String _codeVersionName;
    /**
     * Credentials are stored exactly as given, with no encoding applied by this class.
     */
    private String _login;
    private String _password;
    private String _serviceLogin;
    /**
     * These three are boxed Integers that start as null, unlike the int fields, so any code that
     * unboxes them must allow for null.
     */
    private Integer _replicationType;
    private Integer _connectionQuality;
    private Integer _isUserContextChanged;
    private String _osNumber;

    public CommunicationType getType() { return _type; }
    public void setType(CommunicationType type) { _type = type; }

    public String getAddress() { return _address; }
    public void setAddress(String address) { _address = address; }

    public int getPort() { return _port; }
    public void setPort(int port) { _port = port; }

    public int getReceiveTimeout() { return _receiveTimeout; }
    public void setReceiveTimeout(int timeout) { _receiveTimeout = timeout; }

    public int getSendTimeout() { return _sendTimeout; }
    public void setSendTimeout(int timeout) { _sendTimeout = timeout; }

    public int getReceiveBufferSize() { return _receiveBufferSize; }
    public int getSendBufferSize() { return _sendBufferSize; }

    public String getDataTransferProtocolVersion() { return _dataTransferProtocolVersion; }
    public void setDataTransferProtocolVersion(String version) { _dataTransferProtocolVersion = version; }

    public String getCommunicationProtocolVersion() { return _communicationProtocolVersion; }
    public void setCommunicationProtocolVersion(String version) { _communicationProtocolVersion = version; }

    public String getDeviceNumber() { return _deviceNumber; }
    public void setDeviceNumber(String deviceNumber) { _deviceNumber = deviceNumber; }

    public String getAppName() { return _appName; }
    public void setAppName(String appName) { _appName = appName; }

    public int getAppId() { return _appId; }
    public void setAppId(int appId) { _appId = appId; }

    public String getAppVersionName() { return _appVersionName; }
    public void setAppVersionName(String name) { _appVersionName = name; }

    public int getAppVersionId() { return _appVersionId; }
    public void setAppVersionId(int id) { _appVersionId = id; }

    public String getScriptVersionName() { return _scriptVersionName; }
    public void setScriptVersionName(String name) { _scriptVersionName = name; }

    public String getCodeVersionName() { return _codeVersionName; }
    public void setCodeVersionName(String name) { _codeVersionName = name; }

    public String getLogin() { return _login; }
    public void setLogin(String login) { _login = login; }

    public String getPassword() { return _password; }
    public void setPassword(String password) { _password = password; }

    public String getServiceLogin() { return _serviceLogin; }
    public void setServiceLogin(String serviceLogin) { _serviceLogin = serviceLogin; }

    public Integer getReplicationType() { return _replicationType; }
    public void setReplicationType(Integer type) { _replicationType = type; }

    public Integer getConnectionQuality() { return _connectionQuality; }
    public void setConnectionQuality(Integer quality) { _connectionQuality = quality; }

    public Integer getIsUserContextChanged() { return _isUserContextChanged; }
    public void setIsUserContextChanged(Integer changed) { _isUserContextChanged = changed; }

    public String getOsNumber() { return _osNumber; }
    public void setOsNumber(String osNumber) { _osNumber = osNumber; }
}
