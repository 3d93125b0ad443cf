// Stand-in for the host's portal ModuleLayout persister over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.portal.data.ModuleLayout;

public class ModuleLayoutDbPersister extends GenericDbPersister<ModuleLayout>
{
    public static final class Default
    {
        public static ModuleLayoutDbPersister getInstance() throws PersistenceException
        {
            return (ModuleLayoutDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("ModuleLayoutDbPersister");
        }
    }

    public ModuleLayoutDbPersister()
    {
        super(ModuleLayout.class);
    }
}
