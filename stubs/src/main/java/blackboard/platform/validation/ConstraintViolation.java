// Stand-in for the host's constraint violation: the object, its property, the constraint broken and the message.
package blackboard.platform.validation;

import java.lang.annotation.Annotation;

public class ConstraintViolation
{
    private final Object _target;
    private final String _propertyName;
    private final Annotation _constraint;
    private final String _message;
    private final Object[] _messageParams;

    public ConstraintViolation(Object target, String propertyName, Annotation constraint, String message, Object[] messageParams)
    {
        _target = target;
        _propertyName = propertyName;
        _constraint = constraint;
        _message = message;
        _messageParams = messageParams;
    }

    public Object getTarget() { return _target; }
    public String getPropertyName() { return _propertyName; }
    public Annotation getConstraint() { return _constraint; }
    public String getMessage() { return _message; }
    public Object[] getMessageParams() { return _messageParams; }
}
