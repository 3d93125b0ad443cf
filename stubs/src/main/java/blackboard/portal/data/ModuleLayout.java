// Stand-in for the host's module-on-layout bean.
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ModuleLayout extends BbObject
{
    public Id getModuleId() { return _bbAttributes.getSafeId("ModuleId"); }
    public void setModuleId(Id value) { _bbAttributes.setId("ModuleId", value); }
    public Id getLayoutId() { return _bbAttributes.getSafeId("LayoutId"); }
    public void setLayoutId(Id value) { _bbAttributes.setId("LayoutId", value); }
}
