/*
 * Exports the course's available group tools into the package. It then tells each tool that
 * resolves to a proxy tool that its group was exported, and records that proxy tool in the shared
 * export state. Notifications go out only after the package accepts the list. If
 * setAvailGroupTools throws, no tool is notified and the error is logged.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.AvailableGroupTool;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.util.List;

public class AvailGroupToolExModule extends ExModule
{
  public AvailGroupToolExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Export content
   */
  @Override
  public PackageEntry doExport(Object object)
  {
    PackageEntry entry = null;
    try
    {
      List<AvailableGroupTool> list = (List<AvailableGroupTool>)object;
      entry = _cxPackage.setAvailGroupTools(list);
      sendGroupExportedToProxyTools(list);
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "availgrouptoolexmodule.persist.error");
    }
    return entry;
  }

  private void sendGroupExportedToProxyTools(List<AvailableGroupTool> list)
  {
    // A null list leaves nothing to notify, even though it was still handed to the package.
    if (list == null)
    {
      return;
    }
    
    // The flag is true only for an archive. Every other operation notifies tools with false.
    boolean exact = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE;
    
    for (AvailableGroupTool tool : list)
    {
      String appName = tool.getApplicationHandle();
      ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByApplication(appName);
      if (pt == null)
      {
        // not a proxy tool
        continue;
      }

      // note that we have a proxy tool.
      _cxControl.getCxState().addReferencedProxyTool(pt);
      
      // exact only when archiving
      boolean res = ProxyToolUtil.getInstance().sendGroupExported(pt, 
                                                _cxControl.getCxConfig().getCourseId(), 
                                                tool.getGroupId(), 
                                                _cxControl.getCxState().getPackageIdentifier(), 
                                                exact);
      // A failed notification is logged with the tool's base URL, group id and application handle,
      // and the loop moves on to the next tool.
      if (!res)
      {
        // log the failed notification
        _cxControl.logError("proxy.group.export.failed.notification", pt.get_baseurl(), 
            tool.getGroupId().toExternalString(), tool.getApplicationHandle());
      }
    }
  }
}
