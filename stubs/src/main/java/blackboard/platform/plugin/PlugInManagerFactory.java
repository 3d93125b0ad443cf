// Stand-in for the host's plug-in manager factory: one manager per process.
package blackboard.platform.plugin;

public class PlugInManagerFactory
{
    private static final PlugInManager INSTANCE = new PlugInManager();

    public static PlugInManager getInstance()
    {
        return INSTANCE;
    }
}
