// Stand-in for the host's exception helpers.
package blackboard.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

public class ExceptionUtil
{
    public static String getStackTrace(Throwable t)
    {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** True when a SQL integrity error (SQL state class 23) naming the constraint is in the cause chain. */
    public static boolean isSqlConstraintViolation(Exception e, String constraintName)
    {
        for (Throwable t = e; t != null; t = t.getCause())
        {
            if (t instanceof SQLException)
            {
                SQLException sql = (SQLException) t;
                String state = sql.getSQLState();
                String msg = String.valueOf(sql.getMessage()).toUpperCase();
                if (state != null && state.startsWith("23")
                        && (constraintName == null || msg.contains(constraintName.toUpperCase())))
                {
                    return true;
                }
            }
            if (t.getCause() == t)
            {
                break;
            }
        }
        return false;
    }
}
