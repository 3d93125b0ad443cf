// Stand-in for the host's unchecked persistence failure.
package blackboard.persist;

import blackboard.base.NestedRuntimeException;

public class PersistenceRuntimeException extends NestedRuntimeException
{
    public PersistenceRuntimeException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
