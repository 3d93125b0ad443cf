// Stand-in for the host's query base: run by BbPersistenceManager.runDbQuery on a real connection.
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Query
{
    protected abstract void executeQuery(Connection con) throws SQLException, PersistenceException;

    public void run(Connection con) throws PersistenceException
    {
        DbStore.withConnection(con, c -> {
            executeQuery(c);
            return null;
        });
    }
}
