// Stand-in for the host's portal LayoutFamilyRequiredModule persister over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.portal.data.LayoutFamilyRequiredModule;

public class LayoutFamilyRequiredModuleDbPersister extends GenericDbPersister<LayoutFamilyRequiredModule>
{
    public static final class Default
    {
        public static LayoutFamilyRequiredModuleDbPersister getInstance() throws PersistenceException
        {
            return (LayoutFamilyRequiredModuleDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("LayoutFamilyRequiredModuleDbPersister");
        }
    }

    public LayoutFamilyRequiredModuleDbPersister()
    {
        super(LayoutFamilyRequiredModule.class);
    }
}
