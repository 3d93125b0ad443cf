// Stand-in for the host's reflection helper: reads and writes a bean property through its getter and setter.
package blackboard.util;

import blackboard.persist.PersistenceException;

import java.lang.reflect.Method;

public class ReflectionUtil
{
    public static Object getPropertyValue(String property, Object target) throws PersistenceException
    {
        try
        {
            return target.getClass().getMethod("get" + capitalize(property)).invoke(target);
        }
        catch (ReflectiveOperationException e)
        {
            throw new PersistenceException("Cannot read property " + property + " of " + target.getClass().getName(), e);
        }
    }

    public static void setPropertyValue(String property, Object target, String value) throws PersistenceException
    {
        String name = "set" + capitalize(property);
        try
        {
            for (Method m : target.getClass().getMethods())
            {
                if (m.getName().equals(name) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(String.class))
                {
                    m.invoke(target, value);
                    return;
                }
            }
            throw new NoSuchMethodException(name + "(String)");
        }
        catch (ReflectiveOperationException e)
        {
            throw new PersistenceException("Cannot write property " + property + " of " + target.getClass().getName(), e);
        }
    }

    private static String capitalize(String property)
    {
        return Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }
}
