// Stand-in for the host's bundle manager factory.
package blackboard.platform.intl;

public class BundleManagerFactory
{
    private static final BundleManager INSTANCE = new BundleManager();

    public static BundleManager getInstance()
    {
        return INSTANCE;
    }
}
