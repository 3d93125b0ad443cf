// Stand-in for the host's validation warning: a message, printed by toString().
package blackboard.data;

import java.io.Serializable;

public class ValidationWarning implements Serializable
{
    private final String _message;

    public ValidationWarning(String message)
    {
        _message = message;
    }

    @Override
    public String toString()
    {
        return _message;
    }
}
