// Stand-in for the host's command-line application contract, run by the stand-in Launcher.
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;

public interface Application
{
    void init(ConfigurationService config, String[] args) throws InitializationException;

    ResultCode execute();
}
