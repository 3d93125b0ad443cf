/*
 * Gives an import component access to one import run against a destination course. Id mapping goes
 * through the CxControl, and ids are generated by the CxControl's XML persistence manager. VTBE
 * text is rewritten for content-system links using the package's temporary directory. The
 * destination Course is loaded on first need and then cached.
 */
package blackboard.apps.cx.component.impl;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.cx.component.CxComponentLogger;
import blackboard.platform.cx.component.ImportControl;

public class ImportControlImpl implements ImportControl
{
  private final CxControl _cxControl;
  private final CxPackage _cxPackage;

  private final Id        _courseId;
  private Course          _course;

  public ImportControlImpl(CxPackage cxPackage, CxControl cxControl, Id courseId)
  {
    _cxPackage = cxPackage;
    _cxControl = cxControl;
    _courseId = courseId;
  }

  public Id getDestinationCourseId()
  {
    return _courseId;
  }

  public boolean isRestore()
  {
    return _cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE;
  }

  public Id lookupIdMapping(Id oldId)
  {
    return _cxControl.processDependency(oldId);
  }

  public void registerIdMapping(Id oldId, Id newId)
  {
    _cxControl.getContext().registerReference(oldId, newId);
  }

  public String parseVTBETextAndImportCSFiles(String vtbeTxt, String relRep)
  {
    // A null relative path becomes empty, so the toLowerCase call below cannot fail on it.
    if (relRep == null)
    {
      relRep = "";
    }

    try
    {
      // invoke the CS processor to clean up any xythos references
      String result = vtbeTxt;
      // The text is returned unchanged unless the control allows parsing and the text contains
      // Xythos locations.
      if (_cxControl.getCanParseVtbeForCsLinks() && CSFileArchiver.containsXythosLocations(vtbeTxt))
      {
        result = _cxControl.getContentSystemFileRestorer().parseVTBEText(
            vtbeTxt, _cxPackage.getTmpCSAbsPath(), _cxControl.getCxConfig().getCSDir(),
            relRep.toLowerCase(), _cxPackage.getProcessedXythosIds(), getCourse(), null);
      }
      return result;
    }
    catch (RuntimeException re)
    {
      // Runtime exceptions pass through as they are, while checked ones, such as a failure loading
      // the course, are wrapped because the interface method declares none.
      throw re;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public CxComponentLogger getLogger()
  {
    return new CxComponentLoggerImpl(_cxControl);
  }

  private Course getCourse() throws KeyNotFoundException, PersistenceException
  {
    // The course is loaded once per instance, and later calls reuse the cached object.
    if (_course == null)
    {
      _course = CourseDbLoader.Default.getInstance().loadById(_courseId);
    }

    return _course;
  }

  public Id generateId(DataType dataType, String strKey)
  {
    try
    {
      return _cxControl.getXmlPm().generateId(dataType, strKey);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
}
