// Stand-in base of the gradebook DAOs: one bean type's rows in the stand-in store, filtered in Java. Store
// failures come as the unchecked PersistenceRuntimeException, as the DAO callers expect.
package blackboard.platform.gradebook2.impl;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class StoreDAO<T extends BbObject>
{
    private final DbObjectMap _map;

    protected StoreDAO(Class<T> type)
    {
        _map = new DbObjectMap(type);
    }

    public List<T> loadAll()
    {
        try
        {
            return DbStore.loadAll(_map, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    public List<T> loadWhere(Predicate<T> filter)
    {
        return loadAll().stream().filter(filter).collect(Collectors.toList());
    }

    public List<T> loadWhere(String attribute, Object value)
    {
        return loadWhere(obj -> Objects.equals(obj.getBbAttributes().getObject(attribute), value));
    }

    public T loadById(Id id)
    {
        for (T obj : loadWhere(o -> o.getId().equals(id)))
        {
            return obj;
        }
        throw new PersistenceRuntimeException("Not found: " + id, new KeyNotFoundException("No " + _map.getBeanClass().getSimpleName() + " " + id));
    }

    public void persist(T obj)
    {
        try
        {
            obj.validate();
            DbStore.persist(_map, obj, null);
        }
        catch (PersistenceException | ValidationException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    protected void deleteWhere(Predicate<T> filter)
    {
        try
        {
            for (T obj : loadWhere(filter))
            {
                DbStore.delete(_map, obj.getId(), null);
            }
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    /** The same key in the same kind of container, whatever data type the two ids carry. */
    public static boolean sameKey(Id a, Id b)
    {
        return a != null && b != null && a.isSet() && b.isSet() && a.toExternalString().equals(b.toExternalString())
                && Objects.equals(a.getContainer(), b.getContainer());
    }
}
