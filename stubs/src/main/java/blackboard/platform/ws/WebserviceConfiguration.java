// Stand-in for the host's web service client registry: a client is registered for each proxy tool kept in
// the stand-in store.
package blackboard.platform.ws;

import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;

public class WebserviceConfiguration
{
    /** The client of the stored proxy tool with this vendor and program, or null. */
    public static WsClient getClientByName(String vendor, String program)
    {
        String application = ProxyToolUtil.getInstance().buildDefaultProxyToolApplicationName(vendor, program);
        return ProxyToolManagerFactory.getInstance().loadToolByApplication(application) == null ? null
                : new WsClient();
    }
}
