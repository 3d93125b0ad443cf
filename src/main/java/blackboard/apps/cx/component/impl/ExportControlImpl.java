/*
 * Gives an export component access to one export run: it reads the operation type from the
 * CxControl configuration, routes id mapping through the CxControl and its context, and adds new
 * entries to the CxPackage tagged with the resource type fixed at construction.
 */
package blackboard.apps.cx.component.impl;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.persist.Id;
import blackboard.platform.cx.component.CxComponentLogger;
import blackboard.platform.cx.component.ExportControl;
import blackboard.platform.cx.component.GenericPackageEntry;

public class ExportControlImpl implements ExportControl
{
  private final CxControl _cxControl;
  private final CxPackage _cxPackage;
  private final Id _courseId;
  private final String _resourceType;

  public ExportControlImpl(CxPackage cxPackage, CxControl cxControl, Id courseId, String resourceType)
  {
    _cxPackage = cxPackage;
    _cxControl = cxControl;
    _courseId = courseId;
    _resourceType = resourceType;
  }

  public Id lookupIdMapping(Id oldId)
  {
    return _cxControl.processDependency(oldId);
  }

  public void registerIdMapping(Id oldId, Id newId)
  {
    _cxControl.getContext().registerReference(oldId, newId);
  }

  public Id getSourceCourseId()
  {
    return _courseId;
  }

  public boolean isArchive()
  {
    // True only for the ARCHIVE operation; any other operation reports false.
    return _cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE;
  }

  public GenericPackageEntry createNewEntry(String title)
  {
    return _cxPackage.addGenericPackageEntry(title, _resourceType);
  }

  public CxComponentLogger getLogger()
  {
    // A new wrapper is built on each call, and every one writes to the same CxControl.
    return new CxComponentLoggerImpl(_cxControl);
  }

  public String getTmpCsExportPath()
  {
    return _cxPackage.getTmpCSAbsPath();
  }
}
