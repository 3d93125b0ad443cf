package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.user.User;

import java.util.List;

/**
 * This class is responsible for exporting selected users from the RDBMS
 *
 */
public class UserExModule extends ExModule
{
    /**
     * Constructor.
     *
     * @param cxPackage CxPackage
     * @param cxControl CxControl
     */
    public UserExModule(CxPackage cxPackage, CxControl cxControl)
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
            List<User> list = (List<User>)object;
            entry = _cxPackage.setUsers(list);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "userexmodule.persist.error");
        }

        return entry;
    }
}
