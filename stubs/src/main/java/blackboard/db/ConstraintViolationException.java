// Stand-in for the host's failure of a database constraint.
package blackboard.db;

import blackboard.persist.PersistenceException;

public class ConstraintViolationException extends PersistenceException
{
    public ConstraintViolationException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
