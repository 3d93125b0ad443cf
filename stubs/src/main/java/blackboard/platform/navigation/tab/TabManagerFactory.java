// Stand-in for the host's tab manager factory: one manager per process.
package blackboard.platform.navigation.tab;

public class TabManagerFactory
{
    private static final TabManager INSTANCE = new TabManager();

    public static TabManager getInstance()
    {
        return INSTANCE;
    }
}
