/*
 * Imports available group tool links. Each link's group id is remapped to the group in the target
 * course, the link is persisted, and its old-to-new id is registered. Proxy tools are then told of
 * the import with both the old and the new group id. When no tool is installed for the application
 * but the package lists a known server for it, the notice is deferred instead. Each record has its
 * own try block, so one failure is logged and the rest continue.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.Id;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AvailGroupToolImModule extends ImModule
{
  public AvailGroupToolImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      List<AvailableGroupTool> list = (List<AvailableGroupTool>)entry.getObj();
      AvailableGroupToolDAO persister = AvailableGroupToolDAO.get();
      AvailableGroupTool obj = null;
      Iterator<AvailableGroupTool> itr = list.iterator();
      
      Set<Id> groupIdsUpdated = new HashSet<Id>();
      // The flag is true only when restoring. Every other import notifies tools with false.
      boolean exact = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE;
      
      while( itr.hasNext() )
      {
        obj = itr.next();
        // The package-side group id is kept for the notifications, because setGroupId overwrites
        // it on the record.
        Id groupIdBefore = obj.getGroupId();

        // attempt to resolve at runtime
        obj.setGroupId(_cxControl.processDependency(groupIdBefore));
        try
        {
          // This is captured before persist so the reference table maps the package id to whatever
          // id persist leaves on the record.
          Id idBefore = obj.getId();
          persister.persist(obj);
          groupIdsUpdated.add(obj.getGroupId());
          _cxControl.getContext().registerReference(idBefore, obj.getId());
          
          String appName = obj.getApplicationHandle();
          ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByApplication(appName);
          if (pt != null)
          {
            // exact only when restoring
            Id newGroupId = obj.getGroupId();
            boolean res = ProxyToolUtil.getInstance().sendGroupImported(pt, _courseId, 
                _cxControl.getCxState().getPackageIdentifier(), exact,
                groupIdBefore, newGroupId);
            
            if (!res)
            {
              // log the failed notification
              _cxControl.logError("proxy.group.import.failed.notification", pt.get_baseurl(), 
                                  obj.getApplicationHandle());
            }
          }
          else
          {
            // see if this came from a known server in the package
            ProxyToolExportVO pte = _cxControl.getCxState().findKnownServerByApplication(appName);
            // With neither an installed tool nor a known server, no notification is sent or
            // queued.
            if (pte != null)
            {
              // defer the notification until the tool is available
              Id newGroupId = obj.getGroupId();
              boolean res = ProxyToolUtil.getInstance().deferSendGroupImported(pte.getVendor(), 
                          pte.getProgram(), _courseId, 
                          _cxControl.getCxState().getPackageIdentifier(), exact,
                          groupIdBefore, newGroupId, null);
              if (!res)
              {
                // log the failed notification
                _cxControl.logError("proxy.group.import.failed.notification", pte.getBaseUrl(), 
                                    obj.getApplicationHandle());
              }
            }

          }
        }
        catch(Exception e)
        {
          _cxControl.logError(e, "availgrouptoolimmodule.persist.arecord.error");
        }
      }
    }
    catch(Exception e)
    {
      // This catches errors outside the per-record try, such as the list cast or a failing group
      // id resolution, and those end the whole entry.
      _cxControl.logError(e, "availgrouptoolimmodule.persist.records.error");
    }
  }
}
