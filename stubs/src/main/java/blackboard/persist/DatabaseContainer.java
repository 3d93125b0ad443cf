// Stand-in for the host's database container: the one stand-in store.
package blackboard.persist;

import blackboard.db.BbDatabase;

import java.io.ObjectStreamException;

public final class DatabaseContainer implements Container
{
    private static final DatabaseContainer INSTANCE = new DatabaseContainer();

    private DatabaseContainer()
    {
    }

    public static DatabaseContainer getDefaultInstance()
    {
        return INSTANCE;
    }

    public BbDatabase getBbDatabase()
    {
        return BbDatabase.getDefaultInstance();
    }

    private Object readResolve() throws ObjectStreamException
    {
        return INSTANCE;
    }
}
