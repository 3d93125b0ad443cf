// Stand-in for the host's mail manager factory: one manager per process.
package blackboard.platform.email;

public class BbMailManagerFactory
{
    private static final BbMailManager INSTANCE = new BbMailManager();

    public static BbMailManager getInstance()
    {
        return INSTANCE;
    }
}
