// Stand-in for the host's review status: a user marked a content item reviewed at a date.
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.Calendar;

public class ContentStatus extends BbObject
{
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public Calendar getReviewedDate() { return _bbAttributes.getCalendar("ReviewedDate"); }
    public void setReviewedDate(Calendar value) { _bbAttributes.setCalendar("ReviewedDate", value); }
}
