// Stand-in for the host's virtual installation manager: one installation and one host for this machine,
// named by the settings bbconfig.appserver.machinename and bbconfig.webserver.fullhostname.
package blackboard.platform.vxi.service;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.List;

public class VirtualInstallationManager
{
    private final VirtualInstallation _installation;
    private final VirtualHost _host;

    VirtualInstallationManager()
    {
        ConfigurationService config = ConfigurationServiceFactory.getInstance();
        _installation = new VirtualInstallation(config.getBbProperty("bbconfig.appserver.machinename", "localhost"));
        _host = new VirtualHost(1, config.getBbProperty("bbconfig.webserver.fullhostname", "localhost"));
    }

    public List<VirtualInstallation> getAllVirtualInstallations()
    {
        return List.of(_installation);
    }

    public List<VirtualHost> getAllVirtualHosts()
    {
        return List.of(_host);
    }
}
