// Stand-in for the host's proxy tool manager factory: one manager per process.
package blackboard.platform.proxytool;

public class ProxyToolManagerFactory
{
    private static final ProxyToolManager INSTANCE = new ProxyToolManager();

    public static ProxyToolManager getInstance()
    {
        return INSTANCE;
    }
}
