// Stand-in for the host's simple select: the map's beans whose attributes equal the given values.
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class SimpleSelectQuery extends Query
{
    private final DbObjectMap _map;
    private final Map<String, Object> _where = new LinkedHashMap<>();
    private Object _result;

    public SimpleSelectQuery(DbObjectMap map)
    {
        _map = map;
    }

    public void addWhere(String property, Object value)
    {
        _where.put(property, value);
    }

    /** The first matching bean, or null. */
    public Object getResult()
    {
        return _result;
    }

    @Override
    protected void executeQuery(Connection con) throws PersistenceException
    {
        _result = null;
        // Scans the whole table and compares bean attributes in Java, whereas the host's query
        // puts these conditions into SQL; only the first match is kept.
        for (BbObject obj : DbStore.<BbObject>loadAll(_map, con))
        {
            if (_where.entrySet().stream().allMatch(w -> Objects.equals(obj.getBbAttributes().getObject(w.getKey()), w.getValue())))
            {
                _result = obj;
                return;
            }
        }
    }
}
