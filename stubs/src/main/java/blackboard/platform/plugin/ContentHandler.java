// Stand-in for the host's content handler bean: a content type's handle and the proxy tool behind it, if any.
package blackboard.platform.plugin;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ContentHandler extends BbObject
{
    public String getHandle() { return _bbAttributes.getString("Handle"); }
    public Id getProxyToolId() { return _bbAttributes.getSafeId("ProxyToolId"); }
}
