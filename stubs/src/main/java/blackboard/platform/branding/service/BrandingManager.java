// Stand-in for the host's branding manager: every host and user gets the stand-in's one plain brand.
package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.platform.branding.common.Branding;

public class BrandingManager
{
    private final Branding _branding = new Branding();

    BrandingManager()
    {
    }

    public Branding getBrandingByHostNameAndUser(String hostName, Id userId)
    {
        return _branding;
    }
}
