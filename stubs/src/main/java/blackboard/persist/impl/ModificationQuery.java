// Stand-in for the host's modification query: runs the statement a subclass prepares.
package blackboard.persist.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class ModificationQuery extends Query
{
    protected abstract Statement prepareStatement(Connection con) throws SQLException;

    @Override
    protected void executeQuery(Connection con) throws SQLException
    {
        try (Statement stmt = prepareStatement(con))
        {
            ((PreparedStatement) stmt).executeUpdate();
        }
    }
}
