// Stand-in for the host's portal LayoutFamily loader over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.portal.data.LayoutFamily;

public class LayoutFamilyDbLoader extends GenericDbLoader<LayoutFamily>
{
    public static final class Default
    {
        public static LayoutFamilyDbLoader getInstance() throws PersistenceException
        {
            return (LayoutFamilyDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("LayoutFamilyDbLoader");
        }
    }

    public LayoutFamilyDbLoader()
    {
        super(LayoutFamily.class);
    }

    public LayoutFamily loadByTabId(Id tabId) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("TabId", tabId, null);
    }
}
