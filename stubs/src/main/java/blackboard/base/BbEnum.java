// Stand-in for the host's typesafe enumeration base: values are registered per subclass by field name.
package blackboard.base;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BbEnum implements Comparable<Object>, Serializable
{
    private static final Map<Class<?>, List<BbEnum>> VALUES = new LinkedHashMap<>();

    private final String _fieldName;

    protected BbEnum(String fieldName)
    {
        _fieldName = fieldName;
        synchronized (VALUES)
        {
            VALUES.computeIfAbsent(getClass(), k -> new ArrayList<>()).add(this);
        }
    }

    protected static BbEnum defineDefault(BbEnum value)
    {
        return value;
    }

    public String toFieldName()
    {
        return _fieldName;
    }

    public String toExternalString()
    {
        return _fieldName;
    }

    @Override
    public String toString()
    {
        return _fieldName;
    }

    @Override
    public int compareTo(Object o)
    {
        if (!(o instanceof BbEnum) || o.getClass() != getClass())
        {
            return -1;
        }
        return _fieldName.compareTo(((BbEnum) o)._fieldName);
    }

    public static BbEnum[] getValues(Class<? extends BbEnum> type)
    {
        init(type);
        List<BbEnum> values = VALUES.getOrDefault(type, new ArrayList<>());
        return values.toArray((BbEnum[]) Array.newInstance(type, values.size()));
    }

    public static BbEnum fromFieldName(String fieldName, Class<? extends BbEnum> type)
    {
        for (BbEnum value : getValues(type))
        {
            if (value._fieldName.equals(fieldName))
            {
                return value;
            }
        }
        throw new IllegalArgumentException("No " + type.getName() + " named " + fieldName);
    }

    public static BbEnum fromExternalString(String externalString, Class<? extends BbEnum> type)
    {
        return fromFieldName(externalString, type);
    }

    protected Object readResolve() throws ObjectStreamException
    {
        return fromFieldName(_fieldName, getClass());
    }

    private static void init(Class<?> type)
    {
        try
        {
            Class.forName(type.getName(), true, type.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
