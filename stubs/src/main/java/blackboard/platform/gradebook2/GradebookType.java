// Stand-in for the host's gradebook type (column category): its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradebookType extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public String getDescription() { return _bbAttributes.getString("Description"); }
    public void setDescription(String value) { _bbAttributes.setString("Description", value); }
    public boolean getUserDefined() { return _bbAttributes.getSafeBoolean("UserDefined"); }
    public void setUserDefined(boolean value) { _bbAttributes.setBoolean("UserDefined", value); }
    public boolean isCalculated() { return _bbAttributes.getSafeBoolean("Calculated"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
