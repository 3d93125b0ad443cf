// Stand-in for the host's stored procedures: H2 aliases to small Java methods acting on the store.
package blackboard.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class StoredProcedures
{
    private static final String[][] ALIASES = {};

    static void register(Connection con) throws SQLException
    {
        try (Statement stmt = con.createStatement())
        {
            for (String[] alias : ALIASES)
            {
                stmt.execute("CREATE ALIAS IF NOT EXISTS " + alias[0] + " FOR \"" + StoredProcedures.class.getName() + "."
                        + alias[1] + "\"");
            }
        }
    }
}
