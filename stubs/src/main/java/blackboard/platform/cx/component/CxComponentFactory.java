// Stand-in for the host's component lookup: the components registered at the extension point
// blackboard.platform.cxComponent (none ships).
package blackboard.platform.cx.component;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class CxComponentFactory
{
    public static Collection<CxComponent> getCxComponents()
    {
        return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.cxComponent");
    }
}
