package pl.zallatia.android.wapromobile.domain.model;

/**
 * A device found on the local network by mDNS: its display name, first host address, port, the
 * TXT note ("" when none) and the host name without ".local.".
 */
public class WifiDevice
{
    private final String name;
    private final String address;
    private final int port;
    private final String note;
    private String server;

    public WifiDevice(String name, String address, int port, String note)
    {
        this.name = name;
        this.address = address;
        this.port = port;
        this.note = note;
    }

    public String getName()
    {
        return name;
    }

    public String getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public String getNote()
    {
        return note;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }
}
