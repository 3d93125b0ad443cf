// Stand-in for the host's failure of a bean's validation before it is stored.
package blackboard.data;

import blackboard.base.NestedException;

public class ValidationException extends NestedException
{
    public ValidationException(String msg)
    {
        super(msg);
    }
}
