// Stand-in for the host's built-in rows: every host has its administrator user, made here on first use.
package blackboard.db;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Ensures once per JVM that a user named administrator exists by loading every stored user and
 * persisting one with the system admin role if none has that name.
 */
class HostData
{
    private static boolean _done;

    static synchronized void ensure(Connection con) throws PersistenceException
    {
        if (_done)
        {
            return;
        }
        // The flag is set before any work, so if loading or persisting fails, later connections do
        // not try again.
        _done = true;
        DbObjectMap users = new DbObjectMap(User.class);
        for (User user : DbStore.<User>loadAll(users, con))
        {
            if ("administrator".equals(user.getUserName()))
            {
                return;
            }
        }
        User admin = new User();
        admin.setUserName("administrator");
        admin.setGivenName("Administrator");
        admin.setFamilyName("Administrator");
        admin.setEmailAddress("administrator@localhost");
        admin.setSystemRole(User.SystemRole.SYSTEM_ADMIN);
        DbStore.persist(users, admin, con);
    }
}
