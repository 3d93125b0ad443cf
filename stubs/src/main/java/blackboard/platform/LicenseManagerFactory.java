// Stand-in for the host's licence manager factory: one manager that licenses nothing.
package blackboard.platform;

public class LicenseManagerFactory
{
    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance()
    {
        return INSTANCE;
    }
}
