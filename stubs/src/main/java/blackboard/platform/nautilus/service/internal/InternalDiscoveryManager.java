// Stand-in for the host's discovery manager: the host would notify the discovery service of changed course data;
// the stand-in has no such service and writes each notification to the default log.
package blackboard.platform.nautilus.service.internal;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;

public class InternalDiscoveryManager
{
    public enum BlitzDataType
    {
        CONTENT,
        CONTENT_AND_ENROLLMENT;

        public String getName()
        {
            return name();
        }
    }

    InternalDiscoveryManager()
    {
    }

    public void processNotificationBlitz(NautilusBlitzConfig config)
    {
        LogServiceFactory.getInstance().log("Discovery notification: " + config, LogService.Verbosity.INFORMATION);
    }

    public void initiateNotificationBlitz(NautilusBlitzConfig config)
    {
        processNotificationBlitz(config);
    }
}
