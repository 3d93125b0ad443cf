// Stand-in for the host's branding manager factory: one manager per process.
package blackboard.platform.branding.service;

public class BrandingManagerFactory
{
    private static final BrandingManager INSTANCE = new BrandingManager();

    public static BrandingManager getInstance()
    {
        return INSTANCE;
    }
}
