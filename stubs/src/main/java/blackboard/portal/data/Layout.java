// Stand-in for the host's page layout bean: a family's default layout (no user) or one user's layout.
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Layout extends BbObject
{
    public Id getLayoutFamilyId() { return _bbAttributes.getSafeId("LayoutFamilyId"); }
    public void setLayoutFamilyId(Id value) { _bbAttributes.setId("LayoutFamilyId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public String getContentColumn1() { return _bbAttributes.getString("ContentColumn1"); }
    public void setContentColumn1(String value) { _bbAttributes.setString("ContentColumn1", value); }
    public String getContentColumn2() { return _bbAttributes.getString("ContentColumn2"); }
    public void setContentColumn2(String value) { _bbAttributes.setString("ContentColumn2", value); }
    public String getUIStyle() { return _bbAttributes.getSafeString("UIStyle"); }
    public void setUIStyle(String value) { _bbAttributes.setString("UIStyle", value); }
}
