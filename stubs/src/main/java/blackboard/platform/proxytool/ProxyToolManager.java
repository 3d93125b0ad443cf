// Stand-in for the host's proxy tool manager: finds the proxy tools kept in the stand-in store.
package blackboard.platform.proxytool;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.util.List;

public class ProxyToolManager
{
    private static final DbObjectMap MAP = new DbObjectMap(ProxyTool.class);

    ProxyToolManager()
    {
    }

    public ProxyTool loadToolById(Id id) throws KeyNotFoundException
    {
        for (ProxyTool tool : loadAll())
        {
            if (tool.getId().equals(id))
            {
                return tool;
            }
        }
        throw new KeyNotFoundException("No proxy tool " + id);
    }

    /** The tool whose application name is the one given, or null. */
    public ProxyTool loadToolByApplication(String application)
    {
        for (ProxyTool tool : loadAll())
        {
            if (ProxyToolUtil.getInstance().buildDefaultProxyToolApplicationName(tool.getVendor(), tool.getProgram()).equals(application))
            {
                return tool;
            }
        }
        return null;
    }

    private static List<ProxyTool> loadAll()
    {
        try
        {
            return DbStore.loadAll(MAP, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot load proxy tools", e);
        }
    }
}
