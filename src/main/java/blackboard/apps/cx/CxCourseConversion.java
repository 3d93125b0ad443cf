package blackboard.apps.cx;

import blackboard.admin.persist.course.CloneConfig;
import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSDirectory;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.xythos.impl.XythosData;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.service.ICourseConversion;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs a Cx import operation as a step in the course creation process of an ngcourse import. 
 *
 */
public class CxCourseConversion implements ICourseConversion {
  /** Pre-built map of CloneConfig areas to Cx areas */
  private static Map<CloneConfig.Area, List<CxConfig.Area>> _areaMap = null;
 
  /** Configuration controlling which areas of the course are cloned. */
  private CloneConfig _cloneConfig;
  
  /* (non-Javadoc)
   * @see blackboard.platform.integration.service.ICourseConversion#execute
   *      (blackboard.persist.Id, blackboard.platform.integration.exchange.CourseContentPackageXO, 
   *       blackboard.platform.log.Log)
   */
  public void execute(Id courseId, CourseContentPackageXO conversionStream, Log auditLog) 
  throws Exception {
    // Load the passed in course's information
    Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
    
    // Copy the passed in package content into a temp file
    File uploadedFile = saveStreamToTempDirectory(course, conversionStream);
    
    // Build up the Cx configuration object and invoke Cx
    CxConfig cxConfig = getCxConfig(course, auditLog, uploadedFile.getAbsolutePath());
    // The package file is already on disk here, so any exception thrown by invoke skips the delete
    // below and leaves the file in the course archive directory.
    CxControl.Status result = Cx.invoke(cxConfig);
    
    // Attempt to delete the temp import file we created
    if (!uploadedFile.delete()) {
      // A failed delete is only logged; the import result still decides whether this method
      // throws.
      auditLog.logError("Could not delete imported package file: " + uploadedFile.getAbsolutePath());
    }

    // Check the result code and if necessary raise an exception
    if (CxControl.Status.Failure == result) {
      // Only Failure raises an exception; every other status returned by Cx is treated as success.
      throw new IntegrationException("Cx import failed");
    }
  }
  
  /**
   * Gets the target directory where imported content package files should be stored.
   *
   * @param course Course being imported
   * @return File instance representing package storage location
   * @throws FileSystemException on file system access errors
   */
  private File getTargetDirectory(Course course) throws FileSystemException {
    // The double cast goes through Object so the returned file manager can be cast to
    // CourseFileManager whatever its declared type.
    CourseFileManager fMgr = (CourseFileManager) (Object) FileSystemServiceFactory.getInstance()
        .getFileManager(Course.DATA_TYPE);
    File destDir = new File(fMgr.getRootDirectory(course.getCourseId()), "archive");
    // The mkdir result is ignored; an existing directory is fine, and a directory that cannot be
    // created only shows up later as a write error.
    destDir.mkdir();
    return destDir;
  }
  
  /**
   * Saves the stream provided to a temp directory. 
   *
   * @param course The Course being imported
   * @param conversionStream The content package stream being imported 
   * @return A File instance representing the temp location where the stream has been saved
   * @throws FileSystemException on file system access errors
   * @throws IOException on IO exceptions when saving the package
   */
  private File saveStreamToTempDirectory(Course course, CourseContentPackageXO conversionStream)
  throws FileSystemException, IOException {
    // The finally block closes the package stream on every path, including when the target
    // directory or the write fails.
    try {
      // Setup the name of the temp file we'll be saving
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
      // The pattern uses hh (12-hour clock) with no AM/PM marker, so imports twelve hours apart in
      // the same second give the same name, e.g. 20240101013000 for both 01:30 and 13:30.
      String timestamp = sdf.format(new Date());
      String fileExt = getPackageExtension(conversionStream);
      File destDir = getTargetDirectory(course);
      // The name is course id, "_import_", timestamp, then the extension, e.g.
      // "C101_import_20240101013000.zip"; two imports of one course in the same second write to
      // the same file.
      File uploadedFile = new File(destDir, course.getCourseId() + "_import_" + timestamp + fileExt);
      FileUtil.writeStreamToFile(conversionStream.getInputStream(), uploadedFile);
      return uploadedFile;
    } finally {
      // No need to keep input stream open
      conversionStream.getInputStream().close();
    }
  }
  
  /**
   * Extracts the appropriate file extension based on the package name and returns it.
   * 
   * @return Extension of the package file, including the dot, or an empty string if there is none
   */
  private String getPackageExtension(CourseContentPackageXO conversionStream) {
    String packageName = conversionStream.getPackageName();
    // The last dot is used, so "pkg.tar.gz" yields ".gz".
    int dotIndex = packageName.lastIndexOf('.');
    if (-1 != dotIndex) {
      // The returned extension keeps the leading dot, so the caller appends it without adding one.
      return packageName.substring(dotIndex);
    }
    else {
      // With no dot in the package name the temp file gets no extension at all.
      return "";
    }
  }
  
  /**
   * Gets the Cx configuration object that should be used for this import.
   *
   * @param course Course being imported into
   * @param auditLog Audit log we'll be using
   * @param fileName Name of zip file being imported
   * 
   * @return CxConfig object to use for this operation
   */
  protected CxConfig getCxConfig(Course course, Log auditLog, String fileName) {
    // This may be null when the content system is disabled or the unit-test property is set;
    // CxConfig receives that null as is.
    String csTargetDir = getCSTargetDir(course);
    CxConfig cxConfig = new CxConfig(
        CxConfig.Operation.IMPORT, course.getCourseId(), fileName, csTargetDir, false);
    // The audit log's file name is added as an output log for Cx.
    cxConfig.addLog(auditLog.getLogFileName());
    
    // If there's a clone config be sure to turn on the requested areas
    if ((null != _cloneConfig) && (!_cloneConfig.isAreaIncluded(CloneConfig.Area.ALL))) {
      CloneConfig.Area[] cloneAreas = CloneConfig.Area.getValues();
      for (CloneConfig.Area cloneArea : cloneAreas) {
        if (_cloneConfig.isAreaIncluded(cloneArea)) {
          // One clone area may map to several Cx areas; ASSESSMENT, for example, turns on TEST,
          // SURVEY and POOL.
          List<CxConfig.Area> cxAreas = getCxAreaFromCloneArea(cloneArea);
          // A null list means no Cx area could be found; that area is skipped here, and the lookup
          // has already logged the error.
          if (null != cxAreas) {
            for (CxConfig.Area cxArea : cxAreas) {
              cxConfig.includeArea(cxArea);
            }
          }
        }
      }
    }
    // Otherwise include all areas
    else {
      // Without a clone config every area is imported.
      cxConfig.includeArea(CxConfig.Area.ALL);
    }
    
    // This may set a null host name when neither the context nor the configuration provides one.
    cxConfig.setHostName(getHostName());
    
    return cxConfig;
  }
  
  /**
   * Get the content system target directory to import imsmanifest/course related content
   * into for the passed in <code>course</code>.
   * 
   * @return Target directory to import content into
   */
  private String getCSTargetDir(Course course) {
    // If the Content System is disabled we won't be able to find a target dir
    if (!ContentAreaUtil.isContentAreaEnabled(XythosData.Courses.getTLDName())) {
      // A null return means no content system folder is used for the import.
      return null;
    }
    
    // If a caller has specified that the course folder isn't needed then we won't import it
    if (Boolean.getBoolean("CxCourseConversion.UnitTest.DisableCSFolder")) {
      return null;
    }
    
    CSContext csCtx = null;
    try {
      // Switch to superuser in order to create the folder
      csCtx = CSContext.getContext();
      // Superuser mode is needed so the course folder can be created; it is switched off again in
      // the finally block.
      csCtx.isSuperUser(true);
      
      // An exception here still reaches the finally block, which commits the context.
      CSDirectory courseDirectory = csCtx.getCourseDirectory(course);
      return courseDirectory.getFullPath();
    }
    finally {
      if (null != csCtx) {
        try {
          // Superuser mode is reset only after a successful commit; if commit throws, the rollback
          // runs and the flag is never cleared.
          csCtx.commit();
          csCtx.isSuperUser(false);
        } catch (Exception e) {
          csCtx.rollback();
        }
      }
    }
  }
  
  /** Gets the host name used for loading/saving content system items. */
  private String getHostName() {
    // First try to get the current hostname from the active Context
    String hostName = null;
    try {
      // Without a bound context, for example in a background thread, this can throw; that case
      // falls through to the configuration lookup below.
      Context ctx = ContextManagerFactory.getInstance().getContext();
      VirtualHost host = ctx.getVirtualHost();
      if (host != null) {
        hostName = host.getHostname();
      }
    }
    catch (Exception e) {
      // Capture any exceptions here and ignore, hostname will just be null
      hostName = null;
    }
    
    // If we still don't have a host name, check a few config settings
    if (StringUtil.isEmpty(hostName)) {
      ConfigurationService config = ConfigurationServiceFactory.getInstance();
      // remote.access.domain is tried first, then the web server full host name from the Bb
      // properties.
      hostName = config.getBbProperty("remote.access.domain");
      if (StringUtil.isEmpty(hostName)) {
        hostName = ConfigurationServiceFactory.getInstance().getBbProperties()
            .getProperty("bbconfig.webserver.fullhostname");
      }
    }
    
    return hostName;
  }

  
  /**
   * Gets the corresponding Cx Area enum from a CloneConfig Area
   * @param cloneArea The area to get the corresponding Cx Area from
   * @return A list of corresponding areas, null if no match can be found
   */
  private List<CxConfig.Area> getCxAreaFromCloneArea(CloneConfig.Area cloneArea) {
    Map<CloneConfig.Area, List<CxConfig.Area>> areaMap = getAreaMap();
    
    // If the clone area is one we know about, return it
    if (areaMap.containsKey(cloneArea)) {
      // A mapped key always gives a non-empty list.
      return areaMap.get(cloneArea);
    }
    // Otherwise the requested clone area isn't known, try by name first
    else {
      try {
        LogServiceFactory.getInstance().logWarning(
            "Unknown clone area [" + cloneArea.toExternalString() + 
            "] requested, attempting to find matching Cx area");
        
        // The fallback matches by field name; fromFieldName may return null or throw
        // IllegalArgumentException, and both cases lead to the error log below.
        CxConfig.Area cxArea = CxConfig.Area.fromFieldName(cloneArea.toFieldName());
        if (null != cxArea) {
          List<CxConfig.Area> result = new ArrayList<CxConfig.Area>();
          result.add(cxArea);
          return result;
        }        
      }
      catch (IllegalArgumentException e) {
        // Do nothing here, error condition occurs if an Area can't be found for a given
        // string name value.
      }
    }
    
    // Reached both when the name lookup returns null and when it throws.
    LogServiceFactory.getInstance().logError(
        "Could not find a matching Cx area for clone area [" + 
        cloneArea.toExternalString() + "]");
    // Callers must handle this null, which means the area is left out of the import.
    return null;
  }
  
  /**
   * Gets a map that associates a CloneConfig Area to a corresponding Cx Area
   *
   * @return A Map where the key is a CloneConfig.Area and the value is a list of Cx.Areas
   */
  private static Map<CloneConfig.Area, List<CxConfig.Area>> getAreaMap() {
    // If this is our first run through build up our static map
    if (null == _areaMap) {
      // The static map is built lazily with no synchronization, so concurrent first calls may each
      // build it; every build puts in the same entries.
      _areaMap = new HashMap<CloneConfig.Area, List<CxConfig.Area>>();

      addToAreaMap(CloneConfig.Area.CONTENT, CxConfig.Area.CONTENT);
      addToAreaMap(CloneConfig.Area.AVAILABILITY_RULE, CxConfig.Area.AVAILABILITY_RULE);
      addToAreaMap(CloneConfig.Area.ANNOUNCEMENT, CxConfig.Area.ANNOUNCEMENT);
      addToAreaMap(CloneConfig.Area.CALENDAR, CxConfig.Area.CALENDAR);
      // Several Cx names differ from the clone names: CHAT_SESSION maps to COLLABORATION and
      // EARLY_WARNING_SYSTEM maps to NOTIFICATION_RULE.
      addToAreaMap(CloneConfig.Area.CHAT_SESSION, CxConfig.Area.COLLABORATION);
      addToAreaMap(CloneConfig.Area.DISCUSSION_BOARD, CxConfig.Area.DISCUSSION);
      addToAreaMap(CloneConfig.Area.EARLY_WARNING_SYSTEM, CxConfig.Area.NOTIFICATION_RULE);
      addToAreaMap(CloneConfig.Area.GLOSSARY, CxConfig.Area.GLOSSARY);
      addToAreaMap(CloneConfig.Area.GRADEBOOK, CxConfig.Area.GRADEBOOK);
      addToAreaMap(CloneConfig.Area.GROUP, CxConfig.Area.GROUP);
      addToAreaMap(CloneConfig.Area.SETTING, CxConfig.Area.COURSESETTING);
      addToAreaMap(CloneConfig.Area.STAFF_INFORMATION, CxConfig.Area.STAFFINFORMATION);
      addToAreaMap(CloneConfig.Area.TASK, CxConfig.Area.TASK);
      addToAreaMap(CloneConfig.Area.BLOG, CxConfig.Area.BLOG);
      // ASSESSMENT is the only area that maps to more than one Cx area.
      addToAreaMap(CloneConfig.Area.ASSESSMENT, 
          CxConfig.Area.TEST, CxConfig.Area.SURVEY, CxConfig.Area.POOL);
    }
    
    return _areaMap;
  }
  
  /**
   * Helper method that adds a CloneConfig.Area <-> CxConfig.Area[] mapping to the static map.
   * @param cloneArea The CloneConfig area being mapped
   * @param cxAreas The Cx areas it maps to
   */
  private static void addToAreaMap(CloneConfig.Area cloneArea, CxConfig.Area... cxAreas) {
    // Add a mapping between the CloneConfig Area to the one or more Cx Areas
    _areaMap.put(cloneArea, Arrays.asList(cxAreas));
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.integration.service.ICourseConversion#setCloneConfig(java.lang.Object)
   */
  public void setCloneConfig(Object cloneConfig) {
    // The setter takes an Object, so passing anything other than a CloneConfig throws
    // ClassCastException; passing null means every area is imported.
    _cloneConfig = (CloneConfig) cloneConfig;
  }
}
