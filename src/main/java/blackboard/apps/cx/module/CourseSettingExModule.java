/*
 * Exports course settings by putting the course into the package through setCourse and keeping the
 * returned entry. When the course has a valid banner image file, the file is attached from the
 * course's base directory on disk. If the banner is neither on disk nor an entry in the content
 * file system, a warning is logged. A banner failure is logged without dropping the entry; any
 * other failure is logged and may leave the result null.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.cms.xythos.XythosFileSystemUtil;
import blackboard.data.BbFile;
import blackboard.data.course.Course;
import blackboard.util.FileUtil;

import java.io.File;

public  class CourseSettingExModule extends ExModule
{
  public CourseSettingExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
   */
  @Override
  public PackageEntry doExport(Object object)
  {
    PackageEntry entry = null;

    try
    {
      Course obj = (Course) object;
      entry = _cxPackage.setCourse(obj);

      BbFile file = obj.getBannerImageFile();

      if (CxUtil.isValidBbFile(file))
      {
        try
        {
          File baseFile = CxUtil.getBaseCourseDir(_cxControl.getCxConfig().getCourseId());
          // The banner path is resolved relative to the course's base directory.
          File sourceFile = new File(baseFile, file.getPath());
         
          if(sourceFile != null && sourceFile.exists()) {
            // The package-side name is the encoded form of the banner path.
            entry.addFile(FileUtil.encodeFilePath(file.getPath()), sourceFile);
          }else {
            // A path that exists in the content file system logs nothing here; only a path found
            // in neither place is warned about.
            if(!XythosFileSystemUtil.doesFileSystemEntryExists(file.getPath())) {
              _cxControl.logWarning("crssettingsexmodule.banner.notlocated", file.getPath());
            }
          }
        } 
        catch (Exception e)
        {
          String[] args = { file.getPath(), e.getLocalizedMessage() };
          _cxControl.logError(e, "crssettingsexmodule.banner.copy.error", args);
        }
      }
    } 
    catch (Exception e)
    {
      _cxControl.logError(e, "crssettingsexmodule.persist.error");
    }

    return entry;
  }
}
