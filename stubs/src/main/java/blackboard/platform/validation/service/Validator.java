// Stand-in for the host's validator: checks the @Length getters of an object (property = getter name without
// "get", e.g. "Title") and reports each value longer than its maximum to the listener.
package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.constraints.Length;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Validator
{
    private final ConstraintViolationListener _listener;

    Validator(ConstraintViolationListener listener)
    {
        _listener = listener;
    }

    public void validate(Object target)
    {
        for (Method getter : target.getClass().getMethods())
        {
            Length length = getter.getAnnotation(Length.class);
            if (length == null || getter.getParameterCount() != 0 || !getter.getName().startsWith("get"))
            {
                continue;
            }
            Object value;
            try
            {
                value = getter.invoke(target);
            }
            catch (IllegalAccessException | InvocationTargetException e)
            {
                throw new IllegalStateException("Cannot read " + getter, e);
            }
            if (value instanceof String && ((String) value).length() > length.max())
            {
                String property = getter.getName().substring(3);
                _listener.onConstraintViolation(new ConstraintViolation(target, property, length, length.message(),
                        new Object[] {property, length.max()}));
            }
        }
    }
}
