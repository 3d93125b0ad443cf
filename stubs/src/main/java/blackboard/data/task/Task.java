// Stand-in for the host's task bean: a course task, or a group task when it has a group id; its description is empty when none is given.
package blackboard.data.task;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Task extends BbObject
{
    public Task()
    {
        setDescription(new FormattedText("", FormattedText.Type.HTML));
    }

    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public Id getCreatorUserId() { return _bbAttributes.getSafeId("CreatorUserId"); }
    public void setCreatorUserId(Id value) { _bbAttributes.setId("CreatorUserId", value); }
    public Id getUpdaterUserId() { return _bbAttributes.getSafeId("UpdaterUserId"); }
    public void setUpdaterUserId(Id value) { _bbAttributes.setId("UpdaterUserId", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getDescription() { return _bbAttributes.getFormattedText("Description"); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
}
