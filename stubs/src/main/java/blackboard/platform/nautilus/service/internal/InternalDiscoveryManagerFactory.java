// Stand-in for the host's discovery manager factory: one manager per process.
package blackboard.platform.nautilus.service.internal;

public class InternalDiscoveryManagerFactory
{
    private static final InternalDiscoveryManager INSTANCE = new InternalDiscoveryManager();

    public static InternalDiscoveryManager getInstance()
    {
        return INSTANCE;
    }
}
