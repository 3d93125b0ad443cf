// Stand-in for the host's persistence service: hands out the database persistence manager.
package blackboard.persist;

public class PersistenceService
{
    private final BbPersistenceManager _dbPm =
            BbPersistenceManager.getInstance(DatabaseContainer.getDefaultInstance(), new DefaultPersistenceContext());

    PersistenceService()
    {
    }

    public BbPersistenceManager getDbPersistenceManager()
    {
        return _dbPm;
    }
}
