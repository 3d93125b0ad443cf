// Stand-in base of every named DbLoader: loads a type's rows from the store and filters them in Java.
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every load reads the type's whole table through DbStore and filters the deserialized beans in
 * Java, whereas the host's loaders select the matching rows in SQL.
 */
public abstract class GenericDbLoader<T extends BbObject> implements Loader
{
    private final DbObjectMap _map;

    protected GenericDbLoader(Class<T> beanClass)
    {
        _map = new DbObjectMap(beanClass);
    }

    public List<T> loadAll() throws PersistenceException
    {
        return loadAll(null);
    }

    public List<T> loadAll(Connection con) throws PersistenceException
    {
        return DbStore.loadAll(_map, con);
    }

    public T loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    public T loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(obj -> obj.getId().equals(id), con, id);
    }

    /** The rows whose attribute equals the value. */
    protected List<T> loadWhere(String attribute, Object value, Connection con) throws PersistenceException
    {
        return loadWhere(obj -> Objects.equals(obj.getBbAttributes().getObject(attribute), value), con);
    }

    protected List<T> loadWhere(Predicate<T> filter, Connection con) throws PersistenceException
    {
        return loadAll(con).stream().filter(filter).collect(Collectors.toList());
    }

    /** The first row whose attribute equals the value; KeyNotFoundException when there is none. */
    protected T loadOne(String attribute, Object value, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(obj -> Objects.equals(obj.getBbAttributes().getObject(attribute), value), con, value);
    }

    protected T loadOne(Predicate<T> filter, Connection con, Object key) throws KeyNotFoundException, PersistenceException
    {
        for (T obj : loadAll(con))
        {
            if (filter.test(obj))
            {
                return obj;
            }
        }
        throw new KeyNotFoundException("No " + _map.getBeanClass().getSimpleName() + " found for " + key);
    }
}
