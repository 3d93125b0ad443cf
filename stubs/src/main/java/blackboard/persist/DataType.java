// Stand-in for the host's data type tag of an id: the name of the bean class it stands for.
package blackboard.persist;

import java.io.Serializable;

public class DataType implements Serializable
{
    public static final DataType NULL_DATA_TYPE = new DataType("NULL");

    private final String _name;

    public DataType(Class<?> type)
    {
        this(type.getName());
    }

    public DataType(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof DataType && ((DataType) o)._name.equals(_name);
    }

    @Override
    public int hashCode()
    {
        return _name.hashCode();
    }

    @Override
    public String toString()
    {
        return _name;
    }
}
