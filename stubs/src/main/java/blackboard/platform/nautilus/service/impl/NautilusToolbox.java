// Stand-in for the host's discovery helpers: errors go to the default log.
package blackboard.platform.nautilus.service.impl;

import blackboard.platform.log.LogServiceFactory;

public class NautilusToolbox
{
    public static void logError(String message, Throwable error)
    {
        LogServiceFactory.getInstance().logError(message, error);
    }
}
