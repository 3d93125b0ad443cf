// Stand-in for the host's announcement bean: title, body (empty when none is given), position and owner in a course.
package blackboard.data.announcement;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Announcement extends BbObject
{
    public Announcement()
    {
        setBody(new FormattedText("", FormattedText.Type.HTML));
    }

    public static final class Type extends BbEnum
    {
        private Type(String name) { super(name); }

        public static final Type COURSE = new Type("COURSE");
    }

    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getCreatorUserId() { return _bbAttributes.getSafeId("CreatorUserId"); }
    public void setCreatorUserId(Id value) { _bbAttributes.setId("CreatorUserId", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getBody() { return _bbAttributes.getFormattedText("Body"); }
    public void setBody(FormattedText value) { _bbAttributes.setFormattedText("Body", value); }
    public void setType(Type value) { _bbAttributes.setBbEnum("Type", value); }
    /** The order among the course's announcements; -1 when it has none. */
    public int getPosition() { Integer value = _bbAttributes.getInteger("Position"); return value == null ? -1 : value; }
    public void setPosition(int value) { _bbAttributes.setInteger("Position", value); }
}
