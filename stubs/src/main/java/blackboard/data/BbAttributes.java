// Stand-in for the host's bean attribute map: every bean value lives here, keyed by property name.
package blackboard.data;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.persist.Id;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class BbAttributes implements Serializable
{
    private final Map<String, Object> _values = new LinkedHashMap<>();

    /** The values themselves, for the stand-in's XML codec. */
    public Map<String, Object> getValues()
    {
        return _values;
    }

    public Object getObject(String name)
    {
        return _values.get(name);
    }

    public void setObject(String name, Object value)
    {
        if (value == null)
        {
            _values.remove(name);
        }
        else
        {
            _values.put(name, value);
        }
    }

    public String getString(String name)
    {
        return (String) getObject(name);
    }

    public String getSafeString(String name)
    {
        String value = getString(name);
        return value == null ? "" : value;
    }

    public void setString(String name, String value)
    {
        setObject(name, value);
    }

    public Boolean getBoolean(String name)
    {
        return (Boolean) getObject(name);
    }

    public boolean getSafeBoolean(String name)
    {
        return Boolean.TRUE.equals(getBoolean(name));
    }

    public void setBoolean(String name, Boolean value)
    {
        setObject(name, value);
    }

    public Integer getInteger(String name)
    {
        return (Integer) getObject(name);
    }

    public Integer getSafeInteger(String name)
    {
        Integer value = getInteger(name);
        return value == null ? Integer.valueOf(0) : value;
    }

    public void setInteger(String name, Integer value)
    {
        setObject(name, value);
    }

    public Calendar getCalendar(String name)
    {
        return (Calendar) getObject(name);
    }

    public void setCalendar(String name, Calendar value)
    {
        setObject(name, value);
    }

    public Id getId(String name)
    {
        return (Id) getObject(name);
    }

    public Id getSafeId(String name)
    {
        Id value = getId(name);
        return value == null ? Id.UNSET_ID : value;
    }

    public void setId(String name, Id value)
    {
        setObject(name, value);
    }

    public BbEnum getBbEnum(String name)
    {
        return (BbEnum) getObject(name);
    }

    public void setBbEnum(String name, BbEnum value)
    {
        setObject(name, value);
    }

    public BbObject getBbObject(String name)
    {
        return (BbObject) getObject(name);
    }

    public void setBbObject(String name, BbObject value)
    {
        setObject(name, value);
    }

    public FormattedText getFormattedText(String name)
    {
        return (FormattedText) getObject(name);
    }

    public void setFormattedText(String name, FormattedText value)
    {
        setObject(name, value);
    }
}
