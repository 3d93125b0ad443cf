// Stand-in for the host's persistence service factory.
package blackboard.persist;

public class PersistenceServiceFactory
{
    private static final PersistenceService INSTANCE = new PersistenceService();

    public static PersistenceService getInstance()
    {
        return INSTANCE;
    }
}
