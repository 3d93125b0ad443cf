// Stand-in for the host's portal LayoutFamily persister over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.portal.data.LayoutFamily;

public class LayoutFamilyDbPersister extends GenericDbPersister<LayoutFamily>
{
    public static final class Default
    {
        public static LayoutFamilyDbPersister getInstance() throws PersistenceException
        {
            return (LayoutFamilyDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("LayoutFamilyDbPersister");
        }
    }

    public LayoutFamilyDbPersister()
    {
        super(LayoutFamily.class);
    }
}
