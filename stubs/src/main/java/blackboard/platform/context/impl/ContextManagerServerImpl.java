// Stand-in for the host's context manager: one current context for the process. Without a set one,
// the context is this machine's installation and host with no user.
package blackboard.platform.context.impl;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

public class ContextManagerServerImpl
{
    private Context _context;

    public synchronized Context getContext()
    {
        if (_context == null)
        {
            _context = new Context(installation(), host(), Id.UNSET_ID);
        }
        return _context;
    }

    public synchronized void setContext(VirtualInstallation installation)
    {
        _context = new Context(installation, host(), Id.UNSET_ID);
    }

    /** Sets the context of the host and user given; the course, group and membership ids are not kept. */
    public synchronized void setContext(Id hostId, Id courseId, Id userId, Id groupId, Id membershipId)
    {
        _context = new Context(installation(), host(), userId);
    }

    public synchronized void releaseContext()
    {
        _context = null;
    }

    private static VirtualInstallation installation()
    {
        return VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations().get(0);
    }

    private static VirtualHost host()
    {
        return VirtualInstallationManagerFactory.getInstance().getAllVirtualHosts().get(0);
    }
}
