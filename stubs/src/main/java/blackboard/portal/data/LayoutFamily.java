// Stand-in for the host's layout family bean: the layouts of one tab.
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class LayoutFamily extends BbObject
{
    public Id getTabId() { return _bbAttributes.getSafeId("TabId"); }
    public void setTabId(Id value) { _bbAttributes.setId("TabId", value); }
    public boolean getCustomizableInd() { return _bbAttributes.getSafeBoolean("CustomizableInd"); }
    public void setCustomizableInd(boolean value) { _bbAttributes.setBoolean("CustomizableInd", value); }
    public String getLayoutFamilyType() { return _bbAttributes.getString("LayoutFamilyType"); }
    public void setLayoutFamilyType(String value) { _bbAttributes.setString("LayoutFamilyType", value); }
}
