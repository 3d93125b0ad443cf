package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

/**
 * User Message State Export Module
 */
public class UserMsgStateExModule extends ExModule
{

  /**
   * Constructor
   * @param cxPackage component
   * @param cxControl control info and APIs
   */
  public UserMsgStateExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Export the user message state list into the package.
   * @param obj user message state list to export
   * @return always <code>null</code>
   */
  @SuppressWarnings("unchecked")
  public PackageEntry doExport(Object obj)
  {
    PackageEntry entry = null;

    try
    {
      // The list is stored on the package itself, so no entry is built and null is always
      // returned.
      _cxPackage.setUserMsgState((List)obj);
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "usermsgstateexmodule.persist.error");
    }

    return entry;
  }
}
