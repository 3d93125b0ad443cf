// Stand-in for the host's bean base: id, created and modified dates over the attribute map.
package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.io.Serializable;
import java.util.Calendar;

public abstract class BbObject implements Identifiable, Serializable
{
    protected final BbAttributes _bbAttributes = new BbAttributes();

    public BbAttributes getBbAttributes()
    {
        return _bbAttributes;
    }

    public Id getId()
    {
        return _bbAttributes.getSafeId("Id");
    }

    public void setId(Id id)
    {
        _bbAttributes.setId("Id", id);
    }

    public Calendar getCreatedDate()
    {
        return _bbAttributes.getCalendar("CreatedDate");
    }

    public void setCreatedDate(Calendar date)
    {
        _bbAttributes.setCalendar("CreatedDate", date);
    }

    public void setModifiedDate(Calendar date)
    {
        _bbAttributes.setCalendar("ModifiedDate", date);
    }

    public DataType getDataType()
    {
        return new DataType(getClass());
    }

    public void validate() throws ValidationException
    {
    }
}
