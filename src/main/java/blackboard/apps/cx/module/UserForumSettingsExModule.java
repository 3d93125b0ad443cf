package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

/**
 * This class is responsible for exporting forum-specific user settings
 * from the RDBMS.
 *
 */
public class UserForumSettingsExModule extends ExModule
{
    /**
     * Constructor.
     *
     * @param cxPackage
     * @param cxControl
     */
    public UserForumSettingsExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
	public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;

        try
        {
            // The entry returned by setUserForumSettings is not assigned, so this method returns
            // null even on success.
            _cxPackage.setUserForumSettings((List)object);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "userforumsettingsexmodule.persist.error");
        }

        return entry;
    }
}
