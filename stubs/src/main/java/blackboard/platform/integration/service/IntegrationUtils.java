// Stand-in for the host's integration helpers: the integration log is <home>/logs/integration-log.txt.
package blackboard.platform.integration.service;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.impl.FlushableLog;

import java.io.File;

public class IntegrationUtils
{
    public static Log getIntegrationLog()
    {
        File home = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        return new FlushableLog(new File(home, "logs/integration-log.txt"), LogService.Verbosity.INFORMATION);
    }
}
