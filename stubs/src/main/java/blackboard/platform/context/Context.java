// Stand-in for the host's request context: this machine's installation and host, the acting user and attributes.
package blackboard.platform.context;

import blackboard.persist.Id;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.HashMap;
import java.util.Map;

public class Context
{
    private final VirtualInstallation _installation;
    private final VirtualHost _host;
    private final Id _userId;
    private final Map<String, Object> _attributes = new HashMap<>();

    public Context(VirtualInstallation installation, VirtualHost host, Id userId)
    {
        _installation = installation;
        _host = host;
        _userId = userId;
    }

    public VirtualInstallation getVirtualInstallation()
    {
        return _installation;
    }

    public VirtualHost getVirtualHost()
    {
        return _host;
    }

    public String getHostName()
    {
        return _host.getHostname();
    }

    public Id getUserId()
    {
        return _userId;
    }

    public void setAttribute(String name, Object value)
    {
        _attributes.put(name, value);
    }

    public void removeAttribute(String name)
    {
        _attributes.remove(name);
    }
}
