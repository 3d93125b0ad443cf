// Stand-in for the host's calendar entry bean: title, description (empty when none is given) and owner in a course.
package blackboard.data.calendar;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CalendarEntry extends BbObject
{
    public CalendarEntry()
    {
        setDescription(new FormattedText("", FormattedText.Type.HTML));
    }

    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getCreatorUserId() { return _bbAttributes.getSafeId("CreatorUserId"); }
    public void setCreatorUserId(Id value) { _bbAttributes.setId("CreatorUserId", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getDescription() { return _bbAttributes.getFormattedText("Description"); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
}
