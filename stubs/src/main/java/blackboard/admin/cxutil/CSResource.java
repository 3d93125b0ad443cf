// Stand-in for the host's record of one content system file met while importing an item: its id, name and status.
package blackboard.admin.cxutil;

import java.io.Serializable;

public class CSResource implements Serializable
{
    public enum CSStatus
    {
        Succeeded,
        FileNotFound,
        InsufficientPermission,
        OtherException
    }

    private final CSResultSet _resultSet;
    private final String _xythosId;
    private final String _fileName;
    private final CSStatus _status;

    CSResource(CSResultSet resultSet, String xythosId, String fileName, CSStatus status)
    {
        _resultSet = resultSet;
        _xythosId = xythosId;
        _fileName = fileName;
        _status = status;
    }

    public CSResultSet getResultSet()
    {
        return _resultSet;
    }

    public String getXythosId()
    {
        return _xythosId;
    }

    public CSStatus getStatus()
    {
        return _status;
    }

    /** One line saying which item, which file and what happened. */
    public String getMessage()
    {
        return _resultSet.getComponentName() + " \"" + _resultSet.getTitle() + "\": content system file "
                + (_fileName != null ? _fileName : _xythosId) + ": " + _status;
    }

    @Override
    public String toString()
    {
        return getMessage();
    }
}
