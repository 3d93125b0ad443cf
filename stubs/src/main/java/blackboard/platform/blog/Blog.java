// Stand-in for the host's blog/journal bean (IsJournal tells them apart): values in the attribute map.
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Blog extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Blog.class);

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public FormattedText getDescription() { return BlogEntry.safeText(_bbAttributes.getFormattedText("Description")); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
    public boolean getIsJournal() { return _bbAttributes.getSafeBoolean("IsJournal"); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public Id getGroupAttemptId() { return _bbAttributes.getSafeId("GroupAttemptId"); }
    public void setGroupAttemptId(Id value) { _bbAttributes.setId("GroupAttemptId", value); }
    public String getGradeHandle() { return _bbAttributes.getString("GradeHandle"); }
    public void setGradeHandle(String value) { _bbAttributes.setString("GradeHandle", value); }
    public Float getPoints() { return (Float) _bbAttributes.getObject("Points"); }
    public void setPoints(Float value) { _bbAttributes.setObject("Points", value); }
}
