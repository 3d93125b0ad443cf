// Stand-in for the host's tab manager over the stand-in store. A new tab gets its layout family and the
// family's default layout, as module pages expect.
package blackboard.platform.navigation.tab;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbPersister;

public class TabManager
{
    private static final DbObjectMap MAP = new DbObjectMap(Tab.class);

    TabManager()
    {
    }

    public void createTab(Tab tab) throws ValidationException, PersistenceException
    {
        DbStore.persist(MAP, tab, null);
        LayoutFamily family = new LayoutFamily();
        family.setTabId(tab.getId());
        new LayoutFamilyDbPersister().persist(family);
        Layout layout = new Layout();
        layout.setLayoutFamilyId(family.getId());
        new LayoutDbPersister().persist(layout);
    }

    public Tab loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        for (Tab tab : DbStore.<Tab>loadAll(MAP, null))
        {
            if (tab.getId().equals(id))
            {
                return tab;
            }
        }
        throw new KeyNotFoundException("No tab " + id);
    }

    public void updateTab(Tab tab) throws PersistenceException
    {
        DbStore.persist(MAP, tab, null);
    }
}
