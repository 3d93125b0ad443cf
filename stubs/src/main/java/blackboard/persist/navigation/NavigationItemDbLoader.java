// Stand-in for the host's navigation item loader: reads the stored navigation items of the host.
package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class NavigationItemDbLoader extends GenericDbLoader<NavigationItem>
{
    public NavigationItemDbLoader()
    {
        super(NavigationItem.class);
    }

    public NavigationItem loadByInternalHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("InternalHandle", handle, con);
    }
}
