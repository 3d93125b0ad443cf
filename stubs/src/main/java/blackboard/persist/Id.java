// Stand-in for the host's object id: data type, key and container, equal by value.
// Database ids print as _<pk1>_1; other ids keep the string they were made from.
package blackboard.persist;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Id implements Serializable
{
    private static final Pattern DB_KEY = Pattern.compile("_?(\\d+)(_1)?");

    public static final Id UNSET_ID = new Id(null, DataType.NULL_DATA_TYPE, null);

    private final Container _container;
    private final DataType _dataType;
    private final String _key;

    protected Id(Container container, DataType dataType, String key)
    {
        _container = container;
        _dataType = dataType;
        _key = key;
    }

    public static Id generateId(DataType dataType, long pk1)
    {
        return new Id(DatabaseContainer.getDefaultInstance(), dataType, Long.toString(pk1));
    }

    /** Parses a database id, "_12_1" or "12". */
    public static Id generateId(DataType dataType, String key) throws PersistenceException
    {
        Matcher m = key == null ? null : DB_KEY.matcher(key.trim());
        if (m == null || !m.matches())
        {
            throw new PersistenceException("Not a database id: " + key);
        }
        return generateId(dataType, Long.parseLong(m.group(1)));
    }

    public static boolean isValid(Id id)
    {
        return id != null && id.isSet();
    }

    public static boolean isValidPkId(Id id)
    {
        return isValid(id) && id._container instanceof DatabaseContainer;
    }

    public boolean isSet()
    {
        return _key != null;
    }

    public Container getContainer()
    {
        return _container;
    }

    public DataType getDataType()
    {
        return _dataType;
    }

    /** The primary key of a database id. */
    public long getPk1()
    {
        return Long.parseLong(_key);
    }

    public String getExternalString()
    {
        return toExternalString();
    }

    public String toExternalString()
    {
        if (_key == null)
        {
            return "_0_1";
        }
        return _container instanceof DatabaseContainer ? "_" + _key + "_1" : _key;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Id))
        {
            return false;
        }
        Id other = (Id) o;
        return Objects.equals(_container, other._container) && Objects.equals(_dataType, other._dataType)
                && Objects.equals(_key, other._key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_dataType, _key);
    }

    @Override
    public String toString()
    {
        return toExternalString();
    }
}
