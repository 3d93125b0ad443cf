package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import com.xythos.storageServer.api.FileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Base class for all export modules within the application. This object will provide functionality that is common across
 * all of the sub-modules, as well as stubs for the specific processing methods implemented by each module.
 *
 *
 */
public abstract class ExModule
{
  protected CxPackage _cxPackage = null;
  protected CxControl _cxControl = null;

  /**
   * Public constructor.
   *
   * @param cxPackage The {@link CxPackage} that was built from the manifest file.
   * @param cxControl The {@link CxControl} that made this request.
   */
  public ExModule(CxPackage cxPackage, CxControl cxControl)
  {
    _cxPackage = cxPackage;
    _cxControl = cxControl;
  }

  public abstract PackageEntry doExport(Object obj);

  /**
   * Checks if the directory represented by the <code>File</code> object contains any private documents managed by VTBE
   * that need to be exported as part of this object. A file object is passed to determine whether a managed folder
   * should be expected for this object. This pre-condition check is performed to eliminate the expensive processing
   * needed to date prior to collecting the possible private documents for each object.
   *
   * @param entry Provides the details how the private documents associated with the object will be stored.
   * @param baseDir   The base directory containing the files to match.
   * @return <code>true</code> if the directory exists in the private document storage, <code>false</code> otherwise.
   * @throws blackboard.persist.PersistenceException
   *
   * @throws IOException
   * @throws blackboard.platform.filesystem.FileSystemException
   */
  protected boolean addPrivateDocuments(PackageEntry entry, File baseDir) throws PersistenceException,
                                                                                   FileSystemException, IOException
  {
    // With no relative child, package paths are computed relative to the course root directory.
    return addPrivateDocuments(entry, null, baseDir);
  }

  /**
   * Checks if the directory represented by the <code>File</code> object contains any private documents managed by VTBE
   * that need to be exported as part of this object. A file object is passed to determine whether a managed folder
   * should be expected for this object. This pre-condition check is performed to eliminate the expensive processing
   * needed to date prior to collecting the possible private documents for each object.
   *
   * @param entry         Provides the details how the private documents associated with the object will be stored.
   * @param relativeChild A relative location to consider relative to the Course root.
   * @param baseDir       The base directory containing the files to match.
   * @return <code>true</code> if the directory exists in the private document storage, <code>false</code> otherwise.
   * @throws blackboard.persist.PersistenceException
   *
   * @throws IOException
   * @throws blackboard.platform.filesystem.FileSystemException
   */
  protected boolean addPrivateDocuments(PackageEntry entry, String relativeChild, File baseDir)
      throws PersistenceException,
             FileSystemException, IOException
  {

    String location = LocationUtil.getRelativeLink(_cxControl.getCxConfig().getCourseId(), baseDir);
    // This check first avoids loading and copying files for objects that have no private-document
    // folder.
    if (!ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().resourceExists(_cxControl.getCxConfig().getCourse(), location))
    {
      return false;
    }
    Course crs = _cxControl.getCxConfig().getCourse();
    /**
     * Load up this directory
     * Does not do a recursive traversal, so if one is expected, this function would have to be revisited.
     * Load the directory
     */
    ResourceFolder rDirectory = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFolder(crs, location);
    CourseFileManager fMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);

    //Decode the path to the managed folder into a reference to the actual file system
    File courseDir = fMgr.getRootDirectory(crs.getCourseId());


    // The relative child shifts the root that package paths are made relative to, so entry names
    // become paths under that child.
    if (StringUtil.notEmpty(relativeChild))
    {
      courseDir = new File(courseDir, relativeChild);
    }


    List<String> listing = rDirectory.getDirectoryListing();

    //Load the directory, get the List<dirEntries>, then for each entry, create a temporary file and
    //add it under the path of the actual private document.
    for (String entryName : listing)
    {
      String baseName = FileSystemUtil.getBaseName(entryName);
      // Only the base name of each listed entry is used. The listing is not recursive, so
      // subfolders are not descended.
      File sourceFile = new File(baseDir, baseName);

      //Copy the private document into a temporary file that the package layer can consume.
      File tFile = createTemporaryPrivateFile(crs, location + "/" + baseName);
      entry.addFile(FileUtil.getRelativePathName(courseDir, sourceFile), tFile);
    }

    return true;
  }

  /**
   * Checks if the object identified by the <code>Identifiable</code> is managed by the VTBE private document storage
   * facility and if so, copies it over to the expected location as part of the export. A file object is passed to
   * determine whether a managed folder should be expected for this object. This pre-condition check is performed to
   * eliminate the expensive processing needed to date prior to collecting the possible private documents for each
   * object.
   *
   * @param entry The package entry that contains this object.
   * @param obj   The object that acts as the owner for the file.
   * @param file  The file that may be managed.
   * @return <code>true</code> if the file is indeed resident within the specified managed file system.
   * @throws PersistenceException
   * @throws IOException
   */
  protected boolean addPrivateDocument(PackageEntry entry, Identifiable obj, File file) throws PersistenceException,
                                                                                              IOException
  {

    String link = LocationUtil.getRelativeLink(_cxControl.getCxConfig().getCourseId(), file);
    if (!ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().resourceExists(_cxControl.getCxConfig()
        .getCourse(), link))
    {
      return false;
    }

    File sourceFile = createTemporaryPrivateFile(_cxControl.getCxConfig().getCourse(), link);

    // Files are stored under "<objectExternalId>/<fileName>", which is the layout the import side
    // reads back using the old id.
    entry.addFile(obj.getId().toExternalString() + File.separator + file.getName(), sourceFile);
    return true;
  }

  /**
   * Creates a temporary file that can be used to process the private storage information once its read into the
   * DataHandler object behind the resource handler. This is essentially an artifact of using the diskStorage to persist
   * information that is actually stored elsewhere. <br> Note that this method is safe and will simply log a debug
   * message if there is a problem with moving the data for any reason.
   *
   * @param crs      The course containing the content store.
   * @param location The location of the file to export.
   * @return The file where the data was exported into or <code>null</code> if something went wrong.
   */
  protected File createTemporaryPrivateFile(Course crs, String location)
  {
    //create files
    try
    {
      File t = FileSystemServiceFactory.getInstance().getTempDirectory();
      ResourceFile rFile = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFile(crs,
                                                                                                                  location);
      // The temp file takes only the resource's base name, so two exports with the same name in
      // one temp directory overwrite each other.
      t = new File(t, rFile.getBaseName());
      t.getParentFile().mkdirs();

      // Any failure is logged only at debug level and yields null, so callers must handle a
      // missing file.
      IOUtil.writeInputStreamToOutputStream(rFile.getContents(), new FileOutputStream(t));
      return t;
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Could not create temp private storage", exc);
    }

    return null;
  }
}
