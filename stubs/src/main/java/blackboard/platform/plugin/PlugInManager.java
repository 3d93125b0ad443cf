// Stand-in for the host's plug-in manager: finds stored content handlers by handle.
package blackboard.platform.plugin;

import blackboard.persist.PersistenceException;

public class PlugInManager
{
    PlugInManager()
    {
    }

    /** The stored handler with this handle, or null when there is none. */
    public ContentHandler getContentHandler(String handle) throws PersistenceException
    {
        for (ContentHandler handler : new ContentHandlerDbLoader().loadAll())
        {
            if (handle.equals(handler.getHandle()))
            {
                return handler;
            }
        }
        return null;
    }
}
