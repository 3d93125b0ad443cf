// Stand-in for the host's factory of the QTI object manager.
package blackboard.persist.qti.asi;

public final class AsiObjectManagerFactory
{
    private static final AsiObjectManager INSTANCE = new AsiObjectManager();

    private AsiObjectManagerFactory()
    {
    }

    public static AsiObjectManager getInstance()
    {
        return INSTANCE;
    }
}
