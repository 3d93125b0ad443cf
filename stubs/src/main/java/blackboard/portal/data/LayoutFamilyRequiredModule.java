// Stand-in for the host's required-module-of-a-layout-family bean.
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class LayoutFamilyRequiredModule extends BbObject
{
    public Id getModuleId() { return _bbAttributes.getSafeId("ModuleId"); }
    public void setModuleId(Id value) { _bbAttributes.setId("ModuleId", value); }
    public Id getLayoutFamilyId() { return _bbAttributes.getSafeId("LayoutFamilyId"); }
    public void setLayoutFamilyId(Id value) { _bbAttributes.setId("LayoutFamilyId", value); }
}
