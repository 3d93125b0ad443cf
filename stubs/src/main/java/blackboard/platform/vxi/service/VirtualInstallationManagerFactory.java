// Stand-in for the host's virtual installation manager factory: one manager per process.
package blackboard.platform.vxi.service;

public class VirtualInstallationManagerFactory
{
    private static final VirtualInstallationManager INSTANCE = new VirtualInstallationManager();

    public static VirtualInstallationManager getInstance()
    {
        return INSTANCE;
    }
}
