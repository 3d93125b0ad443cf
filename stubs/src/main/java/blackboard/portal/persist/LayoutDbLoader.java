// Stand-in for the host's portal Layout loader over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.portal.data.Layout;

public class LayoutDbLoader extends GenericDbLoader<Layout>
{
    public static final class Default
    {
        public static LayoutDbLoader getInstance() throws PersistenceException
        {
            return (LayoutDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("LayoutDbLoader");
        }
    }

    public LayoutDbLoader()
    {
        super(Layout.class);
    }

    /** The layout without a user in the layout family of the tab. */
    public Layout loadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException
    {
        Id familyId = new LayoutFamilyDbLoader().loadByTabId(tabId).getId();
        return loadOne(layout -> layout.getLayoutFamilyId().equals(familyId) && !layout.getUserId().isSet(), null, tabId);
    }
}
