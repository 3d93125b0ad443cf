// Stand-in for the host's licensed components: none is ever available, as the licence manager says.
package blackboard.platform;

import blackboard.base.BbEnum;

public final class LicenseComponent extends BbEnum
{
    private LicenseComponent(String name)
    {
        super(name);
    }

    public static final LicenseComponent ENTERPRISE_CONTENT_SYSTEM = new LicenseComponent("ENTERPRISE_CONTENT_SYSTEM");
    public static final LicenseComponent ENTERPRISE_PLATFORM = new LicenseComponent("ENTERPRISE_PLATFORM");
    public static final LicenseComponent K12 = new LicenseComponent("K12");
    public static final LicenseComponent STANDALONE_PORTAL = new LicenseComponent("STANDALONE_PORTAL");

    public boolean isAvailable()
    {
        return LicenseManagerFactory.getInstance().isLicensed(this);
    }
}
