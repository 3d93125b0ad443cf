// Stand-in for the host's JDBC helpers.
package blackboard.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * setCalendar writes SQL NULL for a null calendar, and otherwise writes a Timestamp of the same
 * instant without passing on the calendar's time zone.
 */
public class DbUtil
{
    public static String booleanToYN(boolean value)
    {
        return value ? "Y" : "N";
    }

    public static void setString(PreparedStatement stmt, int position, String value) throws SQLException
    {
        stmt.setString(position, value);
    }

    public static void setCalendar(PreparedStatement stmt, int position, Calendar value) throws SQLException
    {
        if (value == null)
        {
            stmt.setNull(position, Types.TIMESTAMP);
        }
        else
        {
            stmt.setTimestamp(position, new Timestamp(value.getTimeInMillis()));
        }
    }
}
