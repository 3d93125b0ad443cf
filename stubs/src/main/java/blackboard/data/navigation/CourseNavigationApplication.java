// Stand-in for the host's course application setting bean: an application (tool) and how a course uses it.
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseNavigationApplication extends BbObject
{
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getApplication() { return _bbAttributes.getString("Application"); }
    public String getPersistentLabel() { return _bbAttributes.getString("Label"); }
    public void setLabel(String value) { _bbAttributes.setString("Label", value); }
    public boolean getIsEnabled() { return _bbAttributes.getSafeBoolean("IsEnabled"); }
    public void setIsEnabled(boolean value) { _bbAttributes.setBoolean("IsEnabled", value); }
    public boolean getAllowGuests() { return _bbAttributes.getSafeBoolean("AllowGuests"); }
    public void setAllowGuests(boolean value) { _bbAttributes.setBoolean("AllowGuests", value); }
    public boolean getAllowObservers() { return _bbAttributes.getSafeBoolean("AllowObservers"); }
    public void setAllowObservers(boolean value) { _bbAttributes.setBoolean("AllowObservers", value); }
}
