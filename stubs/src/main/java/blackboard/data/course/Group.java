// Stand-in for the host's course group bean. Its available tools and sign-up sheet travel with it in a package.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.List;

public class Group extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Group.class);

    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public Id getSetId() { return _bbAttributes.getSafeId("SetId"); }
    public void setSetId(Id value) { _bbAttributes.setId("SetId", value); }
    public Id getTabId() { return _bbAttributes.getSafeId("TabId"); }
    public void setTabId(Id value) { _bbAttributes.setId("TabId", value); }
    public boolean isWithForum() { return _bbAttributes.getSafeBoolean("IsWithForum"); }
    public GroupSignUpSheet getSignUpSheet() { return (GroupSignUpSheet) _bbAttributes.getBbObject("SignUpSheet"); }
    public void setSignUpSheet(GroupSignUpSheet value) { _bbAttributes.setBbObject("SignUpSheet", value); }

    /** The tools carried with this group; the stand-in never loads them here (see AvailableGroupToolDAO). */
    @SuppressWarnings("unchecked")
    public List<AvailableGroupTool> getAvailableTools(boolean load) { return (List<AvailableGroupTool>) _bbAttributes.getObject("AvailableTools"); }
}
