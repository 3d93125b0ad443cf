// Stand-in for the host's portal Layout persister over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.portal.data.Layout;

public class LayoutDbPersister extends GenericDbPersister<Layout>
{
    public static final class Default
    {
        public static LayoutDbPersister getInstance() throws PersistenceException
        {
            return (LayoutDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("LayoutDbPersister");
        }
    }

    public LayoutDbPersister()
    {
        super(Layout.class);
    }
}
