// Stand-in for the host's insert query: stores the bean in the map's table.
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

public class InsertProcedureQuery extends Query
{
    private final DbObjectMap _map;
    private final BbObject _bean;

    public InsertProcedureQuery(DbObjectMap map, BbObject bean)
    {
        _map = map;
        _bean = bean;
    }

    @Override
    protected void executeQuery(Connection con) throws PersistenceException
    {
        DbStore.persist(_map, _bean, con);
    }
}
