/*
 * Wraps one course package for a transfer run: the constructor checks whether the operation is
 * incoming and then prepares either an import (download a cartridge, expand an archive, or use an
 * unpacked directory) or an export (create a temporary directory tree). It then creates a
 * reader-support or writer-support object for that directory. Nearly every
 * PackageReader/PackageWriter method is a one-line forwarder to the reader or writer taken from
 * that support object. cleanup() must be called when processing ends: an export is compressed into
 * the configured package file and its directory deleted, while an import deletes only a directory
 * it created itself and reports the outcome for downloaded cartridges. The instance also collects
 * Content Collection link statuses during imports and keeps a lazily created map of processed ids.
 */
package blackboard.apps.cx.papi;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResourceStatusMap;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.Bb6PackageInfo;
import blackboard.apps.cx.cartridge.CartridgeDownloadException;
import blackboard.apps.cx.cartridge.CartridgeDownloader;
import blackboard.apps.cx.cartridge.DownloadStatus;
import blackboard.apps.cx.event.ComponentEnum;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.LogHook;
import blackboard.collab.data.CollabSession;
import blackboard.data.announcement.Announcement;
import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.data.assessment.CourseAssessment;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.category.Category;
import blackboard.data.category.ItemCategory;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.CourseToc;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.cx.component.GenericPackageEntry;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CxPackage implements PackageReader, PackageWriter, LogHook
{
  /**
   * Sets up the instance for the configured direction. A failure anywhere in preparation leaves a
   * half-built instance, so the catch block removes its directory and rethrows.
   */
  public CxPackage(CxControl cxControl) throws PackageException
  {
    _cxControl = cxControl;
    _cxConfig = _cxControl.getCxConfig();
    try
    {
      // On export the instance registers itself as a log hook only after prepExport has created
      // _writerSupport, so forwarded log messages have somewhere to go.
      if (_cxConfig.getOperation().isIncoming()) prepImport();
      else { prepExport(); _cxControl.addLogHook(this); }
    }
    catch (Exception e)
    {
      // Only a directory this instance downloaded into or expanded into is deleted; a directory
      // the caller pointed at directly has _bDidWeExpand false and is left alone.
      if (_bDidWeExpand && _packageDir != null) FileUtil.delete(_packageDir);
      // PackageExceptions from the prep steps already carry a specific message and pass through
      // unchanged; anything else is wrapped with a generic "unable to create package" message.
      if (e instanceof PackageException) throw ((PackageException)e);
      throw new PackageException(CxUtil.getBundle().getString("cxpackage.unable.create.package"), e);
    }
  }
  
  protected void finalize()
  {
    // Safety net in case cleanup() was never called. A finalizer has no caller to report to, so
    // any PackageException is swallowed.
    if (!_bHaveCleanedUp)
    {
      try { cleanup(); } catch (PackageException pe) {}
    }
  }

  public void cleanup() throws PackageException
  {
    // The flag makes cleanup idempotent: the second and later calls do nothing once a cleanup has
    // completed.
    if (!_bHaveCleanedUp)
    {
      // With no package directory there is nothing to compress or delete. The return happens
      // before the flag is set, so a later call will check again.
      if (_packageDir == null) return;
      
      if (_cxConfig.getOperation().isIncoming()) cleanupImport();
      else                                       cleanupExport();
        
      // Set only after the direction-specific cleanup returns normally. If cleanupExport or
      // cleanupImport throws, the flag stays false and finalize will try cleanup again.
      _bHaveCleanedUp = true;
    }
  }


  
  // PackageReader/PackageWriter
  ///////////////////////////////////////////////////////////////////////
  public PackageInfo getPackageInfo() throws PackageException
  {
    // Import instances have only reader support and export instances only writer support, so at
    // most one branch applies. null is returned if neither was created.
    if (_readerSupport != null) return _readerSupport.getPackageInfo();
    if (_writerSupport != null) return _writerSupport.getPackageInfo();
    
    return null;
  }

  /**
   * @return null for non-cartridge packages
   */
  public CartridgeInfo getCartridgeInfo() throws PackageException
  {
    // A cartridge downloaded through a CCAP string stores its info in downloadCartridge, and that
    // info takes precedence. Otherwise the answer comes from the reader support, or is null on
    // export.
    if (_cartInfo != null)     return _cartInfo;
    if (_readerSupport != null) return _readerSupport.getCartridgeInfo();
    
    return null;
  }

  public void setCartridgeInfo(Cartridge cart) throws PackageException
  {
    // do nothing when there is no writer support
    if (_writerSupport != null)
    {
      _writerSupport.setCartridgeInfo(cart);
    }
  }
  
  /**
   * True only after downloadCartridge received cartridge info with a non-empty identifier. It is
   * false for local files, unpacked directories and exports.
   */
  public boolean areContentsProtected() { return(_bAreContentsProtected); }
  
  
  /**
   * This should only be used by classes that create or
   * read "cs:/" paths in this package. Do not use it to
   * circumvent the use of the PackageReader/PackageWriter
   * API calls.
   */
  public String getTmpCSAbsPath()
  {
    // Derived from _packageDir, so it needs a prepared instance. Example: a package directory of
    // /tmp/pkg1 yields /tmp/pkg1/csfiles.
    return(_packageDir.getAbsolutePath().concat(File.separator + "csfiles"));
  }
  public String getTmpHomeDirAbsPath()
  {
    // Continuing the example, this gives /tmp/pkg1/csfiles/home_dir. prepExport creates this
    // directory only when Content Collection items are archived.
    return(getTmpCSAbsPath().concat(File.separator + "home_dir"));
  }


  // PackageReader
  ///////////////////////////////////////////////////////////////////////
  public PackageEntry getCourse() throws PackageException 
  { return(getReader().getCourse()); }
  /**
   * Each method in this block forwards one call. Getters go through getReader() and need an
   * instance built for an incoming operation; set/add methods go through getWriter() and need an
   * export instance. Either helper throws UnsupportedOperationException when its support object
   * supplies no reader or writer.
   */
  public PackageEntry getSubDocAssociations() throws PackageException
  { return(getReader().getSubDocAssociations()); }    
  public PackageEntry getStandardAlignments() throws PackageException
  { return(getReader().getStandardAlignments()); }    
  public PackageEntry setCourse(Course obj) throws PackageException 
  { return(getWriter().setCourse(obj)); }
  public PackageEntry setSubDocAssociations(Course obj) throws PackageException 
  {return(getWriter().setSubDocAssociations(obj)); }
  public PackageEntry setStandardAlignments(Course obj) throws PackageException 
  {return(getWriter().setStandardAlignments(obj)); }
  public PackageEntry getCourseMemberships() throws PackageException 
  { return(getReader().getCourseMemberships()); }
  public PackageEntry setCourseMemberships(List<CourseMembership> list) throws PackageException 
  { return(getWriter().setCourseMemberships(list)); }
  public PackageEntry getCourseUploads() throws PackageException 
  { return(getReader().getCourseUploads()); }
  public PackageEntry setCourseUploads(List<CourseUpload> list) throws PackageException 
  { return(getWriter().setCourseUploads(list)); }
  public PackageEntry getGroupMemberships() throws PackageException 
  { return(getReader().getGroupMemberships()); }
  public PackageEntry setGroupMemberships(List<GroupMembership> list) throws PackageException 
  { return(getWriter().setGroupMemberships(list)); }
  public PackageEntry getGroups() throws PackageException 
  { return(getReader().getGroups()); }
  public PackageEntry setGroups(List<Group> list) throws PackageException 
  { return(getWriter().setGroups(list)); }
  public PackageEntry getGroupUploads() throws PackageException 
  { return(getReader().getGroupUploads()); }
  public PackageEntry setGroupUploads(List<GroupUpload> list) throws PackageException 
  { return(getWriter().setGroupUploads(list)); }
  public PackageEntry setAvailGroupTools(List<AvailableGroupTool> list) throws PackageException 
  { return(getWriter().setAvailGroupTools(list)); }
  public PackageEntry getAvailGroupTools() throws PackageException 
  { return(getReader().getAvailGroupTools()); }
  public PackageEntry getNotificationStatus() throws PackageException 
  { return(getReader().getNotificationStatus()); }
  public PackageEntry setNotificationStatus(List<CourseMembershipRuleStatus> list) throws PackageException
  { return(getWriter().setNotificationStatus(list)); }
  public PackageEntry getNotificationRules() throws PackageException 
  { return(getReader().getNotificationRules()); }
  public PackageEntry setNotificationRules(List<NotificationRule> list) throws PackageException
  { return(getWriter().setNotificationRules(list)); }
  public PackageEntry getNextAnnouncement() throws PackageException 
  { return(getReader().getNextAnnouncement()); }
  public PackageEntry addAnnouncement(Announcement obj) throws PackageException 
  { return(getWriter().addAnnouncement(obj)); }
  public PackageEntry getNextAsiObject() throws PackageException 
  { return(getReader().getNextAsiObject()); }
  public PackageEntry addAsiObject(Assessment obj) throws PackageException 
  { return(getWriter().addAsiObject(obj)); }
  public PackageEntry getNextAssessmentAttempts() throws PackageException 
  { return(getReader().getNextAssessmentAttempts()); }
  public PackageEntry addAssessmentAttempts() throws PackageException 
  { return(getWriter().addAssessmentAttempts()); }
  public PackageEntry getNextContent(PackageEntry parentEntry) throws PackageException 
  { return(getReader().getNextContent(parentEntry)); }
  public PackageEntry addContent(PackageEntry parentEntry, Content obj) throws PackageException 
  { return(getWriter().addContent(parentEntry, obj)); }
  public PackageEntry getNextCourseToc() throws PackageException 
  { return(getReader().getNextCourseToc()); }
  public PackageEntry addCourseToc(CourseToc obj) throws PackageException 
  { return(getWriter().addCourseToc(obj)); }
  public PackageEntry getNextDiscussionBoard() throws PackageException 
  { return(getReader().getNextDiscussionBoard()); }
  public PackageEntry addDiscussionBoard(Forum obj) throws PackageException 
  { return(getWriter().addDiscussionBoard(obj)); }
  public PackageEntry getNextLink() throws PackageException 
  { return(getReader().getNextLink()); }
  public PackageEntry addLink(Link obj) throws PackageException 
  { return(getWriter().addLink(obj)); }
  public PackageEntry getNextStaffInformation() throws PackageException 
  { return(getReader().getNextStaffInformation()); }
  public PackageEntry addStaffInformation(PackageEntry parentEntry, StaffInfo obj) throws PackageException 
  { return(getWriter().addStaffInformation(parentEntry, obj)); }
  public PackageEntry getUsers() throws PackageException 
  { return(getReader().getUsers()); }
  public PackageEntry setUsers(List<User> list) throws PackageException 
  { return(getWriter().setUsers(list)); }
  public PackageEntry getGradebook() throws PackageException 
  { return(getReader().getGradebook()); }
  public PackageEntry getLearnRubrics() throws PackageException 
  { return(getReader().getLearnRubrics()); }
  public PackageEntry getCourseRubricAssociation() throws PackageException 
  { return(getReader().getCourseRubricAssociation()); }
  public PackageEntry getCourseModulePages() throws PackageException
  {	return(getReader().getCourseModulePages()); }
  public PackageEntry setGradebook(Gradebook obj) throws PackageException 
  { return(getWriter().setGradebook(obj)); }
  public PackageEntry setLearnRubrics(List<Rubric> lstRubrics) throws PackageException 
  { return(getWriter().setLearnRubrics(lstRubrics)); }
  public PackageEntry getNextAttemptFiles() throws PackageException 
  { return(getReader().getNextAttemptFiles()); }
  public PackageEntry addAttemptFiles(List<AttemptFile> attemptFiles) throws PackageException 
  { return(getWriter().addAttemptFiles(attemptFiles)); }
  public PackageEntry getNextAvailabilityRule() throws PackageException 
  { return(getReader().getNextAvailabilityRule()); }
  public PackageEntry addAvailabilityRule(AvailabilityRule ar) throws PackageException 
  { return(getWriter().addAvailabilityRule(ar)); }
  public PackageEntry getNextCourseAssessment() throws PackageException 
  { return(getReader().getNextCourseAssessment()); }
  public PackageEntry addCourseAssessment(CourseAssessment obj) throws PackageException 
  { return(getWriter().addCourseAssessment(obj)); }
  public PackageEntry getNextCalendarEntry() throws PackageException 
  { return(getReader().getNextCalendarEntry()); } 
  public PackageEntry addCalendarEntry(CalendarEntry obj) throws PackageException 
  { return(getWriter().addCalendarEntry(obj)); }
  public PackageEntry getNextTask() throws PackageException 
  { return(getReader().getNextTask()); }
  public PackageEntry getNextBlog() throws PackageException 
  { return(getReader().getNextBlog()); }
  public PackageEntry addTask(Task obj) throws PackageException 
  { return(getWriter().addTask(obj)); }
  public PackageEntry addBlog(Blog obj, List<BlogEntry> entries) throws PackageException 
  { return(getWriter().addBlog(obj, entries)); }
  public PackageEntry getCollabSessions() throws PackageException 
  { return(getReader().getCollabSessions()); }
  public PackageEntry setCollabSessions(List<CollabSession> list) throws PackageException 
  { return(getWriter().setCollabSessions(list)); }
  public PackageEntry getCourseApplicationSettings() throws PackageException 
  { return(getReader().getCourseApplicationSettings()); }
  public PackageEntry setCourseApplicationSettings(List<CourseNavigationApplication> list) throws PackageException 
  { return(getWriter().setCourseApplicationSettings(list)); }
  public PackageEntry getCourseNavigationSettings() throws PackageException 
  { return(getReader().getCourseNavigationSettings()); }
  public PackageEntry setCourseNavigationSettings(List<CourseNavigationItem> list) throws PackageException 
  { return(getWriter().setCourseNavigationSettings(list)); }
  public PackageEntry getConferences() throws PackageException 
  { return(getReader().getConferences()); }
  public PackageEntry setConferences(List<Conference> list) throws PackageException 
  { return(getWriter().setConferences(list)); }
  public PackageEntry getTaskProgress() throws PackageException 
  { return(getReader().getTaskProgress()); }
  public PackageEntry setTaskProgress(List<TaskProgress> list) throws PackageException 
  { return(getWriter().setTaskProgress(list)); }
  public PackageEntry getTrackingEvents() throws PackageException 
  { return(getReader().getTrackingEvents()); }
  public PackageEntry setTrackingEvents(List<TrackingEvent> list) throws PackageException 
  { return(getWriter().setTrackingEvents(list)); }
  public PackageEntry getContentStatuses() throws PackageException 
  { return(getReader().getContentStatuses()); }
  public PackageEntry setContentStatuses(List<ContentStatus> list) throws PackageException 
  { return(getWriter().setContentStatuses(list)); }
  public PackageEntry getCategories() throws PackageException 
  { return(getReader().getCategories()); }
  public PackageEntry setCategories(List<Category> list) throws PackageException 
  { return(getWriter().setCategories(list)); }
  public PackageEntry getItemCategories() throws PackageException 
  { return(getReader().getItemCategories()); }
  public PackageEntry setItemCategories(List<ItemCategory> list) throws PackageException 
  { return(getWriter().setItemCategories(list)); }
  public PackageEntry getAssessmentCreationSettings() throws PackageException 
  { return(getReader().getAssessmentCreationSettings()); }
  public PackageEntry getUserForumSettings() throws PackageException 
  { return(getReader().getUserForumSettings()); }
  public PackageEntry getUserMsgState() throws PackageException 
  { return(getReader().getUserMsgState()); }
  public PackageEntry getContentHandlers() throws PackageException { return(getReader().getContentHandlers()); }

  public PackageEntry setAssessmentCreationSettings(List<AssessmentCreationSettings> list) throws PackageException 
  { return(getWriter().setAssessmentCreationSettings(list)); }
  public PackageEntry setContentHandlers(List<ContentHandler> list) throws PackageException 
  { return(getWriter().setContentHandlers(list)); }
  public PackageEntry getProxyTools() throws PackageException 
  { return(getReader().getProxyTools()); }
  public PackageEntry setProxyTools(Set<ProxyTool> proxyTools) throws PackageException 
  { return(getWriter().setProxyTools(proxyTools)); }
  public PackageEntry setUserForumSettings(List<UserForumSettings> list) throws PackageException 
  { return(getWriter().setUserForumSettings(list)); }
  public PackageEntry setUserMsgState(List<UserMsgState> list) throws PackageException 
  { return(getWriter().setUserMsgState(list)); }
  public void getGlossaryFiles(File getToDir) throws PackageException 
  { getReader().getGlossaryFiles(getToDir); }
  public void addGlossaryFiles(File addFromDir) throws PackageException 
  { getWriter().addGlossaryFiles(addFromDir); }
  public void getMessagingFiles(File getToDir) throws PackageException
  { getReader().getMessagingFiles(getToDir); }
  public void addMessagingFiles(File addFromDir) throws PackageException
  { getWriter().addMessagingFiles(addFromDir); }
  public void getPpgFiles(File getToDir) throws PackageException 
  { getReader().getPpgFiles(getToDir); }
  public void addPpgFiles(File addFromDir) throws PackageException 
  { getWriter().addPpgFiles(addFromDir); }
  public PackageEntry setCourseModulePages(List<CourseModulePage> list) throws PackageException 
  { return(getWriter().setCourseModulePages(list)); }
  public PackageEntry addGroupContent(List<GroupAssignment> list) throws PackageException { return(getWriter().addGroupContent(list)); }
  public PackageEntry getNextGroupContent() throws PackageException { return(getReader().getNextGroupContent()); }
  public PackageEntry getNextGroupAttempt() throws PackageException { return(getReader().getNextGroupAttempt()); }
  public PackageEntry getNextGroupAttemptFiles() throws PackageException { return(getReader().getNextGroupAttemptFiles()); }
  public PackageEntry addGroupAttempts(List<GroupAttempt> list) throws PackageException { return(getWriter().addGroupAttempts(list)); }
  public PackageEntry addGroupAttemptFiles(List<GroupAttemptFile> list) throws PackageException { return(getWriter().addGroupAttemptFiles(list)); }

  public GenericPackageEntry getNextGenericPackageEntry(String resourceType) throws PackageException
  { return(getReader().getNextGenericPackageEntry(resourceType)); }
  public GenericPackageEntry addGenericPackageEntry(String title, String resourceType) throws PackageException
  { return(getWriter().addGenericPackageEntry(title, resourceType)); }
  
  /**
   * Holds the temporary directory for exports, downloads and expanded archives, or the caller's
   * own directory for an unpacked import. After cleanupExport the directory is deleted, but this
   * reference is kept.
   */
  public File getPackageDir() { return(_packageDir); }

  // private methods
  /////////////////////////////////////////////////////////////////////////

  private void prepExport() throws PackageException
  {
    try
    {
      // A failure here or in the mkdir calls is reported as a temp-directory error. The boolean
      // results of mkdir and mkdirs are not checked.
      FileSystemService service = FileSystemServiceFactory.getInstance();
      _packageDir = service.getTempDirectory();
      (new File(_packageDir, "csfiles")).mkdir();
      
      // Uses mkdirs, not mkdir, so csfiles/home_dir is created even if the csfiles mkdir above did
      // not succeed.
      if (_cxConfig.isArchiveCSItems())
      { new File(getTmpCSAbsPath(), "home_dir").mkdirs(); }
    }
    catch (Exception e)
    {
      String str = CxUtil.getBundle().getString("cxpackage.unable.create.temp.dir");
      throw new PackageException(str, e);
    }
    
    // Only generate a package identifier during export
    _cxControl.getCxState().generatePackageIdentifier();
    // Writer support is created last, after the directory layout exists and the package identifier
    // has been generated in the shared CxState.
    _writerSupport = PackageSupportFactory.getWriterInstance(_cxControl, _packageDir);
  }

  private void cleanupExport() throws PackageException
  {
    try
    {
      // The emptiness check runs before the writer's cleanup. If it throws, the finally block
      // still deletes the temporary directory.
      if (FileUtil.isDirectoryEmpty(_packageDir))
      {
        String str = CxUtil.getBundle().getString("cxpackage.package.contents.non.existent");
        throw new PackageException(str);
      }
    
      // The writer's own cleanup runs before compression, so anything it writes into the directory
      // is included in the archive.
      _writerSupport.cleanup();
      
      // If the cs items are not directly archived into the package, remove
      // the 'csfiles' directory before the compression stage.
      if (!_cxControl.getCxConfig().isArchiveCSItems())
      { (new File(_packageDir, "csfiles")).delete(); }
      
      // The configured package name is used as the output file path, and the whole temporary
      // directory is compressed into it.
      PackageCompressor.getInstance().compress(_packageDir, new File(_cxConfig.getPackageName()));
    }
    finally
    {
      // The temporary export directory is always removed, whether compression succeeded or any
      // earlier step threw.
      FileUtil.delete(_packageDir);
    }
  }

  private void prepImport() throws PackageException
  {
    // Must run first, because it sets _packageDir, which reader support is built on.
    acquirePackage();
    _readerSupport = PackageSupportFactory.getReaderInstance(_cxControl, _packageDir);

    // get the logging bundle from the reader so that it can be used for
    // logging in the api.
    ResourceBundle bundle = _readerSupport.getLoggingBundle();
    // The reader's logging bundle is optional. When present, it is added to CxControl so that log
    // keys defined by the package reader can be resolved.
    if (bundle != null)
    {
      _cxControl.addLogBundle(bundle);
    }
    
    // create a new status map for Content Collection links
    _csLinkStatusMap = new CSResourceStatusMap();
    
    // Only Bb6PackageInfo exposes the identifier property. For other package info types the
    // CxState identifier is left unchanged.
    PackageInfo packageInfo = _readerSupport.getPackageInfo();
    if (packageInfo instanceof Bb6PackageInfo)
    {
      // Retrieve the identifier from the package
      Bb6PackageInfo bb6PackageInfo = (Bb6PackageInfo)packageInfo;
      String packageIdentifier = bb6PackageInfo.getProperty("cx.config.package.identifier");
      _cxControl.getCxState().setPackageIdentifier(packageIdentifier);
    }
  }
  
  private void cleanupImport() throws PackageException
  {
    // Reader support is cleaned up before the directory is deleted, in case it still holds files
    // inside the directory.
    _readerSupport.cleanup();

    // Expanded archives and downloaded cartridges are deleted; a caller-supplied unpacked
    // directory is kept.
    if (_bDidWeExpand)     FileUtil.delete(_packageDir);
    
    // A cartridge session id exists only when the package came from a CCAP download string, so
    // only those imports report their outcome back through CartridgeDownloader.
    if (_strCartSessionId != null && _strCartSessionId.length() != 0)
    {
      int nStatusCode = -1;
      String strLog   = null;
      
      CxControl.Status status = _cxControl.getStatus();
      BbResourceBundle bundle = CxUtil.getBundle();
      
      // Status is mapped to a report code. Success, SuccessWithWarnings and SuccessWithErrors all
      // report 200 with different messages; any other status reports 600 with the failure message.
      // For example, SuccessWithErrors sends 200 with the successwitherror text.
      if (status == CxControl.Status.Success)
      {
        nStatusCode = 200;
        strLog      = bundle.getString("cxpackage.cartridge.success");
      }
      else if (status == CxControl.Status.SuccessWithWarnings)
      {
        nStatusCode = 200;
        strLog      = bundle.getString("cxpackage.cartridge.successwithwarning");
      }
      else if (status == CxControl.Status.SuccessWithErrors)
      {
        nStatusCode = 200;
        strLog      = bundle.getString("cxpackage.cartridge.successwitherror");
      }
      else
      {
        nStatusCode = 600;
        strLog      = bundle.getString("cxpackage.cartridge.failure");
      }
      
      CartridgeDownloader.report(_strCartSessionId, nStatusCode, strLog);
    }
  }


  private void acquirePackage() throws PackageException
  {
    // The package name is either a CCAP download string or a local path to an archive file or
    // unpacked directory.
    String strPackage = _cxConfig.getPackageName();
    
    if (strPackage.startsWith("CCAP://"))
    {
      // Cartridges can only be imported, so a RESTORE operation with a CCAP string fails before
      // any download starts.
      if (_cxConfig.getOperation() == CxConfig.Operation.RESTORE)
      {
        String str = CxUtil.getBundle().getString("cxpackage.must.import.cartridge");
        throw new PackageException(str);
      }
      
      downloadCartridge(strPackage);
    }
    else
    {
      dealWithLocalFile(strPackage);
    }
  }
  
  private void downloadCartridge(String downloadString) throws PackageException
  {
    // check to see if this could potentially be a valid string
    boolean bCouldParse = false;
    // Starts timing of the PackageDownload component. The matching stop call at the end of the
    // method runs only if no exception is thrown before it.
    _cxControl.start(ComponentEnum.PackageDownload);
    
    try
    {
      Pattern pattern = Pattern.compile("CCAP://.+/sid=([a-zA-Z0-9]+)");
      Matcher matcher = pattern.matcher(downloadString);
      
      if (matcher.find())
      {
        // Group 1 is the bracketed alphanumeric run; the "+" in the pattern means any match is at
        // least one character long.
        _strCartSessionId = matcher.group(1); // the first group is the session id
        if (_strCartSessionId != null && _strCartSessionId.length() != 0) bCouldParse = true;
      }
    }
    catch (PatternSyntaxException pse) {}
    
    // The error message embeds the whole download string, so the user can see which value failed
    // to parse.
    if (!bCouldParse)
    {
      String str = CxUtil.getBundle().getString("cxpackage.invalid.cart.download.string",
                                                downloadString);
      throw new PackageException(str);
    }
    
    // now we know we can parse it
    try
    {
      // The temporary directory is marked as ours immediately, so the constructor's failure path
      // and cleanupImport will delete it.
      FileSystemService service = FileSystemServiceFactory.getInstance();
      _packageDir = service.getTempDirectory();
      _bDidWeExpand = true;
    }
    catch (Exception e)
    {
      String str = CxUtil.getBundle().getString("cxpackage.unable.create.temp.dir");
      throw new PackageException(str, e);
    }

    try
    {
      // Fetches the cartridge for the session into the temporary directory. The returned status
      // carries an optional warning and the cartridge info.
      DownloadStatus status = CartridgeDownloader.download(_strCartSessionId, _packageDir);
  
      // Log a possible warning message regardless
      String strWarning = status.getWarning();
      // A warning is logged as soon as it is returned, even if a later check in this block still
      // fails.
      if (strWarning != null && strWarning.length() != 0)
      {
        _cxControl.logRaw(CxControl.LogLevel.Warning, strWarning);
      }
      
      CartridgeInfo cartInfo = status.getCartridgeInfo();
      // Missing cartridge info is turned into an exception so that it goes through the same
      // report-and-wrap path as download errors.
      if (cartInfo == null)
      {
        String str = CxUtil.getBundle().getString("cxpackage.unable.load.cart.info");
        throw new CartridgeDownloadException(str);
      }
      
      // Only a cartridge with a non-empty identifier is kept as _cartInfo and marks the contents
      // as protected. Otherwise getCartridgeInfo falls back to the reader support.
      if (StringUtil.notEmpty(cartInfo.getIdentifier()))
      {
        _cartInfo = cartInfo;
        _bAreContentsProtected = true;
      }
    }
    catch (Exception e)
    {
      // Any download failure is reported for the session with code 600 and the exception message,
      // before it is rethrown as a PackageException.
      CartridgeDownloader.report(_strCartSessionId, 600, "The cartridge download failed for the following reason:\r\n" +
                                                         e.getMessage());
      
      String str = CxUtil.getBundle().getString("cxpackage.unable.download.cart");
      throw new PackageException(str, e);
    }

    _cxControl.stop(ComponentEnum.PackageDownload);
  }

  private void dealWithLocalFile(String strPackageName) throws PackageException
  {
    File file = new File(strPackageName);

    // A path that does not exist, whether file or directory, fails before any temporary directory
    // is created.
    if (!file.exists())
    {
      String str = CxUtil.getBundle().getString("cxpackage.package.non.existent");
      throw new PackageException(str);
    }

    try
    {
      // An unpacked package is read in place. Because _bDidWeExpand is false, cleanup never
      // deletes the user's directory.
      if (file.isDirectory()) {_packageDir = file;  _bDidWeExpand = false; } // import operation is being pointed to an unpacked package
      else
      {
        try
        {
          FileSystemService service = FileSystemServiceFactory.getInstance();
          // An archive file is expanded into a fresh temporary directory. The flag is set before
          // decompression, so a partial extraction is still deleted by the constructor's failure
          // handling.
          _packageDir = service.getTempDirectory();
          _bDidWeExpand = true;
        }
        catch (Exception e)
        {
          String str = CxUtil.getBundle().getString("cxpackage.unable.create.temp.dir");
          throw new PackageException(str, e);
        }
        
        PackageCompressor.getInstance().decompress(file, _packageDir);
      }
    }
    catch (Exception e)
    {
      // The PackageException from temp-directory creation keeps its own message; any other
      // failure, such as one during decompression, is reported as an archive extraction error.
      if (e instanceof PackageException) throw(PackageException)e;
      String str = CxUtil.getBundle().getString("cxpackage.unable.extract.archive");
      throw new PackageException(str, e);
    }
  }

  /**
   * Dereferences _readerSupport, which is assigned only in prepImport, so this must only be
   * reached on import instances. UnsupportedOperationException is unchecked and passes straight
   * through to callers.
   */
  private PackageReader getReader() throws PackageException, UnsupportedOperationException
  {
    PackageReader reader = null;
    
    if ((reader = _readerSupport.getReader()) != null) return(reader);
    else                                               throw new UnsupportedOperationException(CxUtil.getBundle().getString("cxpackage.no.reader"));
  }
  
  /**
   * Dereferences _writerSupport, which is assigned only in prepExport, so set/add forwarders need
   * an export instance.
   */
  private PackageWriter getWriter() throws PackageException, UnsupportedOperationException
  {
    PackageWriter writer = null;
    
    if ((writer = _writerSupport.getWriter()) != null) return(writer);
    else                                               throw new UnsupportedOperationException(CxUtil.getBundle().getString("cxpackage.no.writer"));
  }
  
  /**
   * Log text is kept only when writer support exists, which in practice means during an export,
   * where the constructor registered this hook.
   */
  private void log(String logMsg) { if (_writerSupport != null) _writerSupport.log(logMsg); }


  //
  // LogHook methods
  /////////////////////////////////////////////////////////////////////////
  public void logFatal(String logMsg) { log(logMsg); }
  /**
   * Every LogHook level, fatal through status, ends in the same log call, and the severity is not
   * passed on to the writer support.
   */
  public void logError(String logMsg) { log(logMsg); }
  public void logWarning(String logMsg) { log(logMsg); }
  public void logInfo(String logMsg) { log(logMsg); }
  public void logDebug(String logMsg) { log(logMsg); }
  public void logStatus(String logMsg) { log(logMsg); }


  
  /**
   * Shared run controller. It supplies the configuration, state, status, log hooks and component
   * timing used throughout this class.
   */
  private CxControl               _cxControl = null;
  private CxConfig                _cxConfig = null;
  
  /**
   * Non-null only for incoming operations, once prepImport has run.
   */
  private PackageReaderSupport    _readerSupport = null;
  /**
   * Non-null only for exports, once prepExport has run.
   */
  private PackageWriterSupport    _writerSupport = null;
  /**
   * Working directory for the package. It is a temporary directory, except when an import is
   * pointed at an existing unpacked directory.
   */
  private File                    _packageDir = null;
  /**
   * Set by a completed cleanup() and checked again by finalize.
   */
  private boolean                 _bHaveCleanedUp = false;
  /**
   * True when this instance created _packageDir for an import, either by download or by expansion;
   * it decides whether import cleanup deletes the directory.
   */
  private boolean                 _bDidWeExpand = false;
  private boolean                 _bAreContentsProtected = false;
  /**
   * Non-empty only after a CCAP string parsed successfully; cleanupImport uses it to decide
   * whether to send a completion report.
   */
  private String                  _strCartSessionId = null;
  /**
   * Set only for downloaded cartridges that have a non-empty identifier.
   */
  private CartridgeInfo           _cartInfo = null;
  
  
  
  /**
   * Exposes the shared controller, so collaborators of this package can reach the same
   * configuration and state.
   */
  public CxControl getCxControl()
  { 
       return _cxControl; 
  }
  /**
   * Manage processed xythosids, so we do not need to copy the same file again and again
   */
  private Map <String,String>      _processedXythosIds = null;
  public Map <String,String> getProcessedXythosIds()
  {
	  // Created on first request and the same map is returned afterwards, so every caller shares
	  // one map for the life of this instance. Creation is not synchronized.
	  if (null == _processedXythosIds) {
		  _processedXythosIds = new HashMap <String,String> ();
	  }
	  return _processedXythosIds;
  }
  
    
  /**
   * Status map constructed to report on Content Collection resources,
   * see {@link blackboard.admin.cxutil.CSResourceStatusMap} for details.
   */
  private CSResourceStatusMap _csLinkStatusMap = null; 
  
  /**
   * With the files associated with a Home Directory have been copied over 
   * add any warnings and errors for the reporting phase
   * @param resultSet containing the resources with a status different to success   
   */
  public void addCsLinkStatus(CSResultSet resultSet)
  {
	  // The status map exists only on import instances, so this is a silent no-op during exports.
	  if (_csLinkStatusMap != null)
	  {
		  _csLinkStatusMap.addCsLinkStatus(resultSet);
	  }
  }
  
  /**
   * Get the list of CSResource with status = status 
   * @param status indicating which status like WARNING, ERROR etc 
   * @return the resource with the given status
   */
  public List <CSResource> getCsLinkStatusList(CSResource.CSStatus status)
  {
	  // Returns null, not an empty list, on export instances, because no status map was created;
	  // callers must check for null.
	  List <CSResource> resourceStatusList = null;
	  if (_csLinkStatusMap != null)
	  {
		  resourceStatusList = _csLinkStatusMap.getCsLinkStatusList(status);
	  }
	  return resourceStatusList;
  }  
  
  /**
   * Gets a list of String representations for all resources with 
   * status
   * @param status the status to look up
   * @return the messages, or null when there is no status map
   */
  public List<String> getCsLinkStatusMessage(CSResource.CSStatus status)
  {
      List <String> resourceStatusMessageList = null;
      if (_csLinkStatusMap != null)
      {
          resourceStatusMessageList = _csLinkStatusMap.getCsLinkStatusMessage(status);
      }
      return resourceStatusMessageList;
  }
  /**
   * Export-side forwarder like the others; it needs writer support and fails through getWriter on
   * import instances.
   */
  public PackageEntry setCourseRubricAssociation(List<CourseRubricAssociation> lstCRAssociation)
  {
      return getWriter().setCourseRubricAssociation(lstCRAssociation);
  }
}
