// Stand-in for the host's failure to open a database connection.
package blackboard.db;

import blackboard.persist.PersistenceException;

public class ConnectionNotAvailableException extends PersistenceException
{
    public ConnectionNotAvailableException(Throwable nested)
    {
        super("No database connection: " + nested.getMessage(), nested);
    }
}
