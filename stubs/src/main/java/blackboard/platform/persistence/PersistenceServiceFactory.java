// Stand-in for the host's second name of the persistence service factory: the same one service.
package blackboard.platform.persistence;

import blackboard.persist.PersistenceService;

public class PersistenceServiceFactory
{
    public static PersistenceService getInstance()
    {
        return blackboard.persist.PersistenceServiceFactory.getInstance();
    }
}
