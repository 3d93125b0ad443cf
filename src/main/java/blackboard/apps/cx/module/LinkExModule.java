package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.Link;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.persist.navigation.NavigationItemDbLoader;

/**
 * Handles all exporting of Link records from blackboard to the package
 */
public class LinkExModule extends ExModule {

  /**
   * Constructs a new Link Export modules
   * @param cxPackage - The package used for setting file information, etc
   * @param cxControl - The Export utility
   */
  public LinkExModule(CxPackage cxPackage, CxControl cxControl) {
    super(cxPackage,cxControl);
  }

  /**
   * Adds the link information to the package
   * @param o - The Link to export
   * @return The entry in the package for this link
   */
  public PackageEntry doExport(Object o) {
    PackageEntry pe = null;
    Link l = null;
    try {
      l = (Link) o;

      // Links excluded by CxUtil produce no entry and no error.
      if (!CxUtil.shouldIncludeLink(_cxControl, l)) {
        return null;
      }

      Id referrerId = _cxControl.processDependency(l.getReferrerId());
      // A link whose owning item was not exported is dropped, since it could not be rebuilt on
      // import.
      if (null == referrerId || !referrerId.isSet()) {
        _cxControl.logError("linkexmodule.file.notlocated", l.getTitle());
        return null;
      }

      // Tool links point to a navigation item that is not in the package, so they are stored by
      // handle instead of being resolved as a dependency.
      if(l.getReferredToType() != Link.ReferredToType.TOOL) {
        Id reffedToId = _cxControl.processDependency(l.getReferredToId());
        if (null == reffedToId || !reffedToId.isSet()) {
          _cxControl.logError("linkexmodule.object.notlocated", l.getTitle());
          return null;
        }
      } else {
        l.setReferredToId(convertToolIdToHandleId(l.getReferredToId(), l.getTitle()));
      }
      Id id = l.getId();
      pe = _cxPackage.addLink(l);
      //this entry isn't a file so we add it to the reference context
      Id newId = _cxControl.getXmlPm().generateId(id.getDataType(), pe.getExternalIdentifier());
      _cxControl.getContext().registerReference(id, newId);
    } catch (Exception exc) {
      if(l != null) {
        _cxControl.logError(exc,"linkexmodule.persist.error",l.getTitle());
      } else {
        _cxControl.logError(exc, "linkexmodule.persist.arecord.error");
      }
    }
    return pe;
  }

  /**
   * Convert a tool id to an id built from the navigation item's internal handle
   * @param itemId - The Id of the navigation item
   * @param title - The link title used for error logging
   * @return The handle based Id, or the given Id if the conversion fails
   */
  private Id convertToolIdToHandleId(Id itemId, String title) {
    try {
      NavigationItemDbLoader loader = (NavigationItemDbLoader) _cxControl.getDbPm().getLoader("NavigationItemDbLoader");
      // A failed lookup returns the original Id, so the link still exports with its raw tool Id.
      NavigationItem item = loader.loadById(itemId, _cxControl.getConnection());
      //Return the Id the same type as the original in case it is Blog or some type
      return _cxControl.getXmlPm().generateId(item.getId().getDataType(), item.getInternalHandle());
    } catch (Exception e) {
      _cxControl.logError(e, "linkexmodule.process.error", title);
      return itemId;
    }
  }

}
