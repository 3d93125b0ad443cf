// Stand-in for the host's connection manager: real JDBC connections to the stand-in database.
package blackboard.db;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new H2 connection for each request, runs alias registration and the administrator check
 * on it, and closes it on release.
 */
public class ConnectionManager
{
    private final BbDatabase _database;

    ConnectionManager(BbDatabase database)
    {
        _database = database;
    }

    public Connection getConnection() throws PersistenceException
    {
        try
        {
            Connection con = DriverManager.getConnection(_database.getUrl(), "sa", "");
            // This runs on every new connection, and CREATE ALIAS IF NOT EXISTS leaves aliases
            // from earlier connections as they are.
            StoredProcedures.register(con);
            HostData.ensure(con);
            return con;
        }
        catch (SQLException e)
        {
            // Any SQLException from opening, registering or the host data check surfaces as
            // ConnectionNotAvailableException.
            throw new ConnectionNotAvailableException(e);
        }
    }

    public void releaseConnection(Connection con)
    {
        try
        {
            // A null connection is ignored, and a failure while closing is swallowed.
            if (con != null)
            {
                con.close();
            }
        }
        catch (SQLException e)
        {
            // Nothing is left to release.
        }
    }
}
