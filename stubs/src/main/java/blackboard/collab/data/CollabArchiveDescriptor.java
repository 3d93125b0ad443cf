// Stand-in for the host's collaboration archive descriptor bean (a recorded session): values in the attribute map.
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.Calendar;

public class CollabArchiveDescriptor extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public Calendar getCreateDate() { return _bbAttributes.getCalendar("CreateDate"); }
    public void setCreateDate(Calendar value) { _bbAttributes.setCalendar("CreateDate", value); }
    public Calendar getEndDate() { return _bbAttributes.getCalendar("EndDate"); }
    public void setEndDate(Calendar value) { _bbAttributes.setCalendar("EndDate", value); }
    public boolean getIsAvailable() { return _bbAttributes.getSafeBoolean("IsAvailable"); }
    public void setIsAvailable(boolean value) { _bbAttributes.setBoolean("IsAvailable", value); }
    public int getFileSizeBytes() { return _bbAttributes.getSafeInteger("FileSizeBytes"); }
    public void setFileSizeBytes(int value) { _bbAttributes.setInteger("FileSizeBytes", value); }
    public Id getCollabSessionId() { return _bbAttributes.getSafeId("CollabSessionId"); }
    public void setCollabSessionId(Id value) { _bbAttributes.setId("CollabSessionId", value); }
}
