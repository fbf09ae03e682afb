/*
 * Holds one replication server address as host name, IP and port; the port is an Integer, so it
 * stays null until set, and nothing here checks the values.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * Adres serwera replikacji: nazwa hosta, IP i port.
 */
public class SynchronizationServerHost {
    private String _host;
    private String _ip;
    private Integer _port;

    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
        _host = host;
    }

    public String getIp() {
        return _ip;
    }

    public void setIp(String ip) {
        _ip = ip;
    }

    public Integer getPort() {
        return _port;
    }

    public void setPort(Integer port) {
        _port = port;
    }
}
