// Stand-in for the host's configuration service factory: one service per process.
package blackboard.platform.config;

public class ConfigurationServiceFactory
{
    private static final ConfigurationService INSTANCE = new ConfigurationService();

    public static ConfigurationService getInstance()
    {
        return INSTANCE;
    }
}
