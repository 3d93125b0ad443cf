// Stand-in for the host's licence manager: nothing is licensed, always; no setting changes that.
package blackboard.platform;

public class LicenseManager
{
    LicenseManager()
    {
    }

    public boolean isLicensed(LicenseComponent component)
    {
        return false;
    }
}
