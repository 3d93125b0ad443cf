// Stand-in for the host's stored procedure call: {call name(?,...)} over the input parameters;
// the stand-in procedures answer through a result set.
package blackboard.persist.impl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StoredProcedureQuery extends Query
{
    private final String _name;
    private final List<String> _inputs = new ArrayList<>();
    private final List<String> _outputs = new ArrayList<>();

    protected StoredProcedureQuery(String name)
    {
        _name = name;
    }

    protected void addInputParameter(String name)
    {
        _inputs.add(name);
    }

    protected void addOutputParameter(String name)
    {
        _outputs.add(name);
    }

    protected int getColumnPosition(String name)
    {
        int input = _inputs.indexOf(name);
        return input >= 0 ? input + 1 : _inputs.size() + _outputs.indexOf(name) + 1;
    }

    protected boolean getUseResultSet()
    {
        return true;
    }

    protected abstract void marshallParams(CallableStatement stmt) throws SQLException;

    @Override
    protected void executeQuery(Connection con) throws SQLException
    {
        String marks = String.join(",", Collections.nCopies(_inputs.size(), "?"));
        try (CallableStatement stmt = con.prepareCall("{call " + _name + "(" + marks + ")}"))
        {
            marshallParams(stmt);
            stmt.execute();
        }
    }
}
