// Stand-in for the host's institution role loader over the stand-in store. The host always has a default role;
// when the store holds no role at all, the stand-in stores that built-in default role ("Default", not otherwise
// special) on first use, as a host installation ships with it.
package blackboard.persist.role;

import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

public class PortalRoleDbLoader extends GenericDbLoader<PortalRole>
{
    public PortalRoleDbLoader()
    {
        super(PortalRole.class);
    }

    public PortalRole loadByRoleId(String roleId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        storeBuiltInRole(con);
        return loadOne("RoleID", roleId, con);
    }

    public PortalRole loadDefault(Connection con) throws KeyNotFoundException, PersistenceException
    {
        storeBuiltInRole(con);
        return loadOne(PortalRole::getIsDefault, con, "the default role");
    }

    private void storeBuiltInRole(Connection con) throws PersistenceException
    {
        if (loadAll(con).isEmpty())
        {
            PortalRole role = new PortalRole();
            role.setRoleID("DEFAULT");
            role.setLabel("Default");
            role.setIsDefault(true);
            DbStore.persist(new DbObjectMap(PortalRole.class), role, con);
        }
    }
}
