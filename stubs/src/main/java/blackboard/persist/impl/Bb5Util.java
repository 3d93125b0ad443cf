// Stand-in for the host's id-to-column helper: a database id is bound as its pk1.
package blackboard.persist.impl;

import blackboard.persist.Id;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class Bb5Util
{
    public static void setId(PreparedStatement stmt, int position, Id id) throws SQLException
    {
        if (Id.isValidPkId(id))
        {
            stmt.setLong(position, id.getPk1());
        }
        else
        {
            stmt.setNull(position, Types.BIGINT);
        }
    }
}
