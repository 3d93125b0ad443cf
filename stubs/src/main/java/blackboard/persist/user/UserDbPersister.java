// Stand-in for the host's user persister: a user name is unique, as the host's user table keeps it.
package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;

import java.sql.Connection;

public class UserDbPersister extends GenericDbPersister<User>
{
    public static final class Default
    {
        public static UserDbPersister getInstance() throws PersistenceException
        {
            return (UserDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("UserDbPersister");
        }
    }

    public UserDbPersister()
    {
        super(User.class);
    }

    @Override
    public void persist(User user, Connection con) throws ValidationException, PersistenceException
    {
        for (User other : new UserDbLoader().loadAll(con))
        {
            if (other.getUserName().equals(user.getUserName()) && !other.getId().equals(user.getId()))
            {
                throw new PersistenceException("A user named " + user.getUserName() + " exists already");
            }
        }
        super.persist(user, con);
    }
}
