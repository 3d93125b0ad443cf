package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.Link;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;

/**
 * Module that handles importing all Link records stored in the package
 */
public class LinkImModule extends ImModule {

  /**
   * Constructs a new Link Import Modules
   * @param cxPackageProps - The package manager used for pulling file information, etc
   * @param cxControl - The import utility
   * @param courseId - The ID of the course into which we are importing
   */
  public LinkImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Method called to import a Link object from the package
   * @param pe - The entry in the package that we will import
   */
  public void doImport(PackageEntry pe) {
    Link l = null;
    try {
      l = (Link) pe.getObj();

      if (!CxUtil.shouldIncludeLink(_cxControl, l)) {
        return;
      }

      BbPersistenceManager bbPm = _cxControl.getDbPm();
      // The referrer must have been imported first so the reference context can map it; otherwise
      // the link is skipped.
      l.setReferrerId(_cxControl.processDependency(l.getReferrerId()));
      if (!l.getReferrerId().isSet()) {
        _cxControl.logError("linkimmodule.link.notlocated", CxUtil.getLinkTitle(_cxControl, l));
        return;
      }

      //Now we want to properly determine the validity of the referred to
      if(l.getReferredToType() != Link.ReferredToType.TOOL) {
        l.setReferredToId(_cxControl.processDependency(l.getReferredToId()));
        if (!l.getReferredToId().isSet()) {
          _cxControl.logError("linkimmodule.object.notlocated", CxUtil.getLinkTitle(_cxControl, l));
          return;
        }
      } else {
        //Tool links refer to a navigation item by its internal handle
        l.setReferredToId(convertHandleIdToToolId(l));
      }

      LinkDbPersister persister = (LinkDbPersister)bbPm.getPersister("LinkDbPersister");
      // Fields are cut to column limits before the persist call.
      _cxControl.truncateStrings(l, CxFieldTruncator.Type.Link);
      // Built before persisting, from the package identifier the exporter registered, so later
      // items can resolve this link to its new Id.
      Id xythosId = _cxControl.getXmlPm().generateId(l.getId().getDataType(), pe.getExternalIdentifier());
      persister.persist(l,_cxControl.getConnection());
      _cxControl.getContext().registerReference(xythosId, l.getId());
    } catch (Exception exc) {
      if(l != null) {
        _cxControl.logError(exc,"linkimmodule.persist.error", CxUtil.getLinkTitle(_cxControl, l));
      } else {
        _cxControl.logError(exc, "linkimmodule.persist.arecord.error");
      }
    }
  }

  /**
   * Converts the Item internal handle Id to the actual Id that exists
   * @param link The Link object we are working with
   * @return The Id of the object with the given handle
   */
  private Id convertHandleIdToToolId(Link link) {
    try {
      NavigationItemDbLoader loader = (NavigationItemDbLoader) _cxControl.getDbPm().getLoader("NavigationItemDbLoader");
      NavigationItem item = loader.loadByInternalHandle(link.getReferredToId().toExternalString(), _cxControl.getConnection());
      return item.getId();
    } catch (Exception e) {
      _cxControl.logError(e, "linkimmodule.process.error", CxUtil.getLinkTitle(_cxControl, link));
      // Fallback keeps the handle based Id, which then persists unresolved.
      return link.getReferredToId();
    }
  }

}
