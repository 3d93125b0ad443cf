// Stand-in base of every named DbPersister: validates and stores beans in their type's table.
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.function.Predicate;

public abstract class GenericDbPersister<T extends BbObject> implements Persister
{
    private final DbObjectMap _map;

    protected GenericDbPersister(Class<T> beanClass)
    {
        _map = new DbObjectMap(beanClass);
    }

    public void persist(T obj) throws ValidationException, PersistenceException
    {
        persist(obj, null);
    }

    public void persist(T obj, Connection con) throws ValidationException, PersistenceException
    {
        obj.validate();
        DbStore.persist(_map, obj, con);
    }

    public void deleteById(Id id, Connection con) throws PersistenceException
    {
        DbStore.delete(_map, id, con);
    }

    /** Deletes the rows the filter accepts. */
    protected void deleteWhere(Predicate<T> filter, Connection con) throws PersistenceException
    {
        for (T obj : DbStore.<T>loadAll(_map, con))
        {
            if (filter.test(obj))
            {
                DbStore.delete(_map, obj.getId(), con);
            }
        }
    }
}
