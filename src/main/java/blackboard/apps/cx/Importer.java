/*
 * Runs an incoming course package operation, either import or restore, from start to finish. The
 * constructor rejects any configuration whose operation is not incoming. execute then finds or
 * creates the target course, checks the course file quota, restores the content system files and
 * runs one step per data area in a fixed order. Each step brackets its work with start and stop
 * calls on the shared CxControl and hands package entries to an import module built from the
 * shared package properties, control and course id. Most steps log their own failures so later
 * steps still run, but a failure in course setup, the quota check or cartridge handling ends the
 * run through execute's catch. State passes between steps through the fields, chiefly the course,
 * whether it was newly created, and the content TOC entries that the content step walks later.
 */
package blackboard.apps.cx;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResourceStatusMap;
import blackboard.apis.assessment.AsiObjectUtil;
import blackboard.apis.chalk.action.ChalkImportJob;
import blackboard.apps.cx.component.impl.CxComponentUtil;
import blackboard.apps.cx.component.impl.ImportControlImpl;
import blackboard.apps.cx.event.ComponentEnum;
import blackboard.apps.cx.event.ComponentImpl;
import blackboard.apps.cx.module.AnnouncementImModule;
import blackboard.apps.cx.module.AsiObjectImModule;
import blackboard.apps.cx.module.AssessmentAttemptsImModule;
import blackboard.apps.cx.module.AssessmentCreationSettingsImModule;
import blackboard.apps.cx.module.AttemptFileImModule;
import blackboard.apps.cx.module.AvailGroupToolImModule;
import blackboard.apps.cx.module.AvailabilityRuleImModule;
import blackboard.apps.cx.module.BlogImModule;
import blackboard.apps.cx.module.CalendarEntryImModule;
import blackboard.apps.cx.module.CategoryImModule;
import blackboard.apps.cx.module.CollabSessionImModule;
import blackboard.apps.cx.module.ConferenceImModule;
import blackboard.apps.cx.module.ContentHandlerImModule;
import blackboard.apps.cx.module.ContentImModule;
import blackboard.apps.cx.module.ContentStatusImModule;
import blackboard.apps.cx.module.CourseApplicationSettingsImModule;
import blackboard.apps.cx.module.CourseAssessmentImModule;
import blackboard.apps.cx.module.CourseMembershipImModule;
import blackboard.apps.cx.module.CourseModulePageImModule;
import blackboard.apps.cx.module.CourseNavigationSettingsImModule;
import blackboard.apps.cx.module.CourseRubricAssociationImModule;
import blackboard.apps.cx.module.CourseSettingImModule;
import blackboard.apps.cx.module.CourseTocImModule;
import blackboard.apps.cx.module.CourseUploadImModule;
import blackboard.apps.cx.module.DiscussionBoardImModule;
import blackboard.apps.cx.module.GradebookImModule;
import blackboard.apps.cx.module.GroupAttemptFileImModule;
import blackboard.apps.cx.module.GroupAttemptImModule;
import blackboard.apps.cx.module.GroupContentImModule;
import blackboard.apps.cx.module.GroupImModule;
import blackboard.apps.cx.module.GroupMembershipImModule;
import blackboard.apps.cx.module.GroupUploadImModule;
import blackboard.apps.cx.module.ItemCategoryImModule;
import blackboard.apps.cx.module.LearnRubricsImModule;
import blackboard.apps.cx.module.LinkImModule;
import blackboard.apps.cx.module.NotificationRuleImModule;
import blackboard.apps.cx.module.NotificationStatusImModule;
import blackboard.apps.cx.module.StaffInfoImModule;
import blackboard.apps.cx.module.StandardAlignmentImModule;
import blackboard.apps.cx.module.StandardSubDocumentAssociationImModule;
import blackboard.apps.cx.module.TaskImModule;
import blackboard.apps.cx.module.TaskProgressImModule;
import blackboard.apps.cx.module.TrackingEventImModule;
import blackboard.apps.cx.module.UserForumSettingsImModule;
import blackboard.apps.cx.module.UserImModule;
import blackboard.apps.cx.module.UserMsgStateImModule;
import blackboard.apps.cx.papi.CartridgeInfo;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.StatusReport;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.data.Identifiable;
import blackboard.data.ValidationWarning;
import blackboard.data.content.Link;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.course.CartridgeDbLoaderEx;
import blackboard.persist.course.CartridgeDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.LicenseComponent;
import blackboard.platform.alignments.AlignableContentLifecycleManagerFactory;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseGroupManagerFactory;
import blackboard.platform.coursemap.CourseMapManagerFactory;
import blackboard.platform.cx.component.CxComponent;
import blackboard.platform.cx.component.CxComponentFactory;
import blackboard.platform.cx.component.GenericPackageEntry;
import blackboard.platform.cx.component.ImportControl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.platform.proxytool.dao.KnownProxyServersDAO;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.util.FileUtil;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Importer class is an internal class that handles all details of the ctx import & restore operation.
 * It opens the CX-package and invokes the appropriate module class, for each package-entry in the cx-package.
 */
public class Importer
{
  /**
   * This method initializes the Importer instance. This is not a public constructor.
   *
   * @param cxConfig A CxConfig instance, which is modified as necessary, by this Importer instance.
   * @exception CxException if the configured operation is not an incoming one
   */
  protected Importer(CxConfig cxConfig) throws CxException
  {
    // The bundle is loaded before the operation check because the rejection message below is read
    // from it.
    _bundle = CxUtil.getBundle();
    // Only incoming operations pass this check. Any other operation fails here, before a CxControl
    // exists, so nothing is timed or logged through the control.
    if (!cxConfig.getOperation().isIncoming())
      throw new CxException(_bundle.getString("importer.invalid.cxconfig"));

    _cxConfig = cxConfig;
    // The one CxControl built here is shared by every step for timing, logging, database access,
    // string truncation and the CxState that steps use to exchange data.
    _cxControl = new CxControl(_cxConfig);
  }

  /**
   * This method is the entry point for the Importer class, and executes the import or restore operation.
   * @return A Status instance holding information about what failures occurred during execution.
   */
  public CxControl.Status execute() {
    
    // The Total timer starts before anything else, and its stop is the last call in the finally
    // block, so the measured span includes cleanup and the status report.
    _cxControl.start(ComponentEnum.Total);
    try
    {
      // The context attribute named here is set for the whole run and removed first thing in the
      // finally block, so it is cleared whether the steps succeed or fail.
      ContextManagerFactory.getInstance().getContext().setAttribute("disable_cs_conversion", "true");
      
      // If the CxPackage constructor throws, _cxPackage stays null and the finally block skips
      // both cleanup calls. The package properties wrap the package and are handed to every import
      // module.
      _cxPackage = new CxPackage(_cxControl);
      _cxPackageProps = new CxPackageProps(_cxPackage);
      // The course must be resolved before any later line, because every step reads _course. A
      // CxException thrown here jumps straight to the catch below, so no later step runs.
      processCourse();

      // RESTORE maps to the Restore copy operation. Every other incoming operation maps to Import.
      CSFileCopyHandler.Operation operation = (_cxConfig.getOperation() == CxConfig.Operation.RESTORE)
        ? CSFileCopyHandler.Operation.Restore : CSFileCopyHandler.Operation.Import;
        
      // The configured directory is checked against the course first, and the quota check measures
      // the package against the directory this call returns.
      String csDir = CSFileRestorer.verifyRootDir(_cxConfig.getCSDir(), operation, _course);
      
      // Check the disk quota by comparing the package being imported/restore to see
      // if it will exceed the set course file quota.
      checkQuota(csDir);             
      
      // The content system restorer may return a different directory than the one it was given.
      // That is why the result is written back into the config below, where importCourseFiles and
      // copyPpgFiles read it.
      csDir = _cxControl.getContentSystemFileRestorer().getCSDir(
          csDir,
          _course,
          operation,
          _cxPackageProps.getProcessedXythosIds(),
          false);

      // the returned CSDir should be set to the config because the new CSDir may have differed from what was passed in.
      _cxConfig.setCSDir(csDir);
      
      // The ACL update reads the directory just stored in the config and is skipped when that
      // directory is null or empty.
      if(StringUtil.notEmpty(csDir)){
        CSFileRestorer.updateACL(_cxConfig.getCSDir(), _course.getCourseId(), _course.isOrganization());
      }
      
      // Course files are restored into the directory stored in the config, so this call has to
      // come after setCSDir.
      importCourseFiles();

      // A cartridge whose identifier differs from the one already on an existing course throws
      // here, which ends the run before any content is imported.
      dealWithCartridgeCase();  // must precede processCourseSettings
      copyPpgFiles();   //needs CSDir to be set, TODO: PPG files should come under "Course Files" !

      // Runs after the cartridge step because the Chalk job is started only when the course now
      // has a cartridge id.
      processChalkTitle();
      
      importProxyTools();
      importCourseSettings();
      importSubDocAssociations(); //import before course application sub doc associations
      importCourseApplicationSettings();
      importCourseNavigationSettings();
      // Course TOCs have to come before importContent, because content is imported only under the
      // content TOC entries collected by this step.
      importCourseTocs();
      importContentHandlers();
      importUsers();
      importCourseMemberships();
      importCourseUploads();
      importCourseModulePages();
      // The returned groups are kept until the end of the run, when creation notifications are
      // sent for them after every other area has been imported.
      List<Group> importedGroups = importGroups();
      importGroupMemberships();
      importGroupUploads();
      importAvailGroupTools();
      importCategories();
      importAsiObjects();
      importItemCategories();
      importAssessmentCreationSettings();
      importAnnouncements();
      importCalendarEntries();
      importTasks();
      importDiscussionBoard();
      importUserForumSettings();
      importUserMsgState();
      importStaffInformation();
      // Content runs before group content, and groups run earlier still, because
      // importGroupContent must not be called until both have been imported.
      importContent();
      importGroupContent();
      importAssessmentAttempts();
      importLearnRubrics();
      // In a restore, the gradebook step also imports group attempts in the middle of its own
      // work.
      importGradebook();      
      importBlogs();
      importNotificationRules();
      importNotificationStatus();
      importAttemptFiles();
      importGroupAttemptFiles();
      importCourseAssessments();
      importCollabSessions();
      importLinks();
      importCourseStatistics();
      importContentStatuses();
      importAvailabilityRules();
  
      // Rubric associations run after both rubrics and the gradebook have been imported, and only
      // when both areas are included.
      importLearnRubricAssociation();

      // Components registered by extensions are imported after all built-in areas.
      importGenericPackageEntries();
      importStandardAlignments();
      
      // Group creation notifications go out only once the whole import has finished, so the groups
      // already hold their imported contents.
      doImportedGroupPostProcessing(importedGroups);
      copyGlossaryFiles();
      copyMessagingFiles();      
      // Link status handling and the post-import event run last, after all files and links exist
      // in the course.
      doPostProcessing();
      doPostEvent();
    }
    catch (Throwable t)
    {
      // catch any outstanding errors thrown, (like NullPointerException).
      _cxControl.logFatal(t, "importer.ctx.error", t.getLocalizedMessage());
    } finally
    {
      // The context attribute is removed first, so it is cleared even if a later cleanup call
      // fails.
      ContextManagerFactory.getInstance().getContext().removeAttribute("disable_cs_conversion");
      // Cleanup is timed under its own component and stopped before Total, so the two timers nest.
      _cxControl.start(ComponentEnum.Cleanup);
      // _cxPackage is null only when opening the package failed. In that case neither the import
      // cleanup nor the package's own cleanup runs.
      if (_cxPackage != null)
      {
        try
        {
          // If cleanup() throws, _cxPackage.cleanup() is skipped. Either failure is logged as a
          // fatal raw message plus the exception, and the status report and control cleanup still
          // follow.
          cleanup();
          _cxPackage.cleanup();
        } catch (Exception e)
        {
          _cxControl.logRaw(CxControl.LogLevel.Fatal, e.getLocalizedMessage());
          _cxControl.logException(e);
        }
      }

      // The status report is logged before _cxControl.cleanup(), since the report is built from
      // the control's state.
      StatusReport.getInstance(_cxControl).log();
      _cxControl.cleanup();
      _cxControl.stop(ComponentEnum.Cleanup);
      // The timers stop in the reverse order of their starts: Cleanup, then Total.
      _cxControl.stop(ComponentEnum.Total);
    }

    // The status is returned even after a fatal failure, because the catch above logs the
    // throwable instead of rethrowing it.
    return _cxControl.getStatus();
  }

  /**
   * This method checks the package against the set course file quota.  If the package is larger than the course file
   * quota a runtime exception is thrown and an error is logged into the xml logs.
   */
  private void checkQuota(String csDir) {
    
    // The measured size is the total size of the package directory as returned by FileUtil.size.
    File packageDirectory = _cxPackage.getPackageDir();
    
    // determine the package size
    long packageSizeInBytes = FileUtil.size(packageDirectory);

    // this will compare the package size with remaining course file quota available 
    DiskQuotaPolicy diskQuotaPolicy = new DiskQuotaPolicy( csDir, packageSizeInBytes); 
    
    // When the package is too large, an error with the excess byte count is logged and a
    // RuntimeException is thrown. execute catches it as a Throwable, logs it as fatal, and none of
    // the import steps after the quota check runs.
    if(diskQuotaPolicy.hasPackageExceededQuota()) {
      
      _cxControl.logError("importer.checkquota.error", String.valueOf(diskQuotaPolicy.getNumOfBytesQuotaWasExceeded()));
      throw new RuntimeException("Course Files: Quota Exceeded by "+diskQuotaPolicy.getNumOfBytesQuotaWasExceeded()+" bytes.");
    }
  }
  
  /**
   * This method handles the import or restore of the Course object. It does the following steps:
   * 1) Tries to load the target course from the db by its Course ID.
   * 2) If the course exists, and this is a restore, throw an error. Restoring does not work, if
   *    the course already exists.
   * 3) If the course does not exist, a new course (or org) is created and persisted.
   */
  private void processCourse() throws CxException
  {
    // Try to load the course from the db, using its Course ID.
    try
    {
      // The course is looked up by the course id string from the config, not by a database id.
      CourseDbLoader loader = (CourseDbLoader)_cxControl.getDbPm()
            .getLoader("CourseDbLoader");
      _course = loader.loadByCourseId(_cxConfig.getCourseId()
          , _cxControl.getConnection()
          , true);
      // The config's course id is updated from the id stored in the database, so later uses of the
      // config match the stored form.
      _cxConfig.updateCourseIdCase(_course.getCourseId());
      _cxConfig.setCourse(_course);
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing course leaves _course null, and that null is what selects the creation path
      // below.
      ; // do nothing
    }
    catch (PersistenceException pe)
    {
      // Any other persistence failure while looking up the course aborts the whole run with a
      // CxException.
      throw new CxException(_bundle.getString("importer.course.novalidate"), pe);
    }

    // A restore needs a course id that does not exist yet. Restoring onto an existing course
    // always fails here.
    if (_course != null && _cxConfig.getOperation() == CxConfig.Operation.RESTORE){
      throw new CxException(_bundle.getString("importer.course.restore"));
    }
    
    // Only new courses get a placeholder title here. Any real title arrives later from the course
    // settings step.
    if(_course == null) {
  
      _course = new Course();
      _course.setCourseId(_cxConfig.getCourseId());
      _course.setTitle(_bundle.getString("importer.course.new"));
      
      // if the import feature flag is true, we will create an org instead of a course.
      boolean bCreateOrg = _cxConfig.getFeature("CreateOrg");
      // With the CreateOrg feature on, the new record is created at the community service level
      // and gets the organization placeholder title instead of the course one.
      if (bCreateOrg) {
        _course.setServiceLevelType(Course.ServiceLevel.COMMUNITY);
        _course.setTitle(_bundle.getString("importer.org.new"));
      }
  
      // Now try to persist the new course
      try
      {
        CourseDbPersister persister = (CourseDbPersister)_cxControl.getDbPm()
              .getPersister("CourseDbPersister");
        // The flag is set only after persist succeeds. The reload then replaces the in-memory
        // object with the stored one, including any fields the database filled in.
        persister.persist(_course, _cxControl.getConnection());
        _bCreatedNewCourse = true;
        // A failure in reloadCourse is caught by the catch below and rewrapped with the course
        // creation message, so it aborts the run the same way a failed persist does.
        reloadCourse();
      }
      catch (Exception e)
      {
        // Any failure while persisting or reloading the new course is reported with the course
        // creation message and aborts the run.
        String error = _bundle.getString("importer.course.nocreate");
        throw new CxException(error, e);
      }
    }

    // The package properties and the config both receive the final course object. For an existing
    // course, the config receives it a second time here.
    _cxPackageProps.setCourse(_course);
    _cxConfig.setCourse(_course);
  }

  /**
   * This method reloads the _course object from the db. It is called following an update to the Course object.
   */
  private void reloadCourse() throws CxException
  {
    // Called before a course exists, the method does nothing.
    if (_course == null)
      return;

    try
    {
      CourseDbLoader loader = (CourseDbLoader)_cxControl.getDbPm()
              .getLoader("CourseDbLoader");
      // _course is replaced by a freshly loaded instance, so any caller still holding the old
      // object will not see changes made by a module.
      _course = loader.loadById(_course.getId(), _cxControl.getConnection(), true);
    }
    catch (PersistenceException pe)
    {
      // A failed reload aborts whichever step called it. importCourseSettings catches this, while
      // processCourse rewraps it.
      throw new CxException(_bundle.getString("importer.course.noreload"), pe);
    }
  }

  /**
   * This method does its best to set the Course Cartridge ID of the course properly. Following the import/restore
   * operation, the closest matching Cartridge object is assigned the course.
   */
  private void dealWithCartridgeCase() throws CxException
  {
    // A package without cartridge information leaves the course's cartridge unchanged.
    CartridgeInfo cartInfo = _cxPackage.getCartridgeInfo();
    if (cartInfo != null)
    {
      Cartridge cartridge = new Cartridge();

      // Start by initializing the cartridge object
      cartridge.setIdentifier(cartInfo.getIdentifier());
      // The identifier, publisher name and type together are the key used to look up a stored
      // cartridge below.
      cartridge.setPublisherName(cartInfo.getPublisher());
      cartridge.setTitle(cartInfo.getTitle());
      // Only EPACK cartridges carry the request URL, secret, serial number and license text. Other
      // types leave those fields unset.
      if (Cartridge.Type.EPACK.equals(cartInfo.getType()))
      {
        cartridge.setType(Cartridge.Type.EPACK);
        cartridge.setRequestUrl(cartInfo.getRequestUrl());
        cartridge.setSecret(cartInfo.getSecret());
        cartridge.setSerialNo(cartInfo.getSerialNo());
        cartridge.setLicenseText(cartInfo.getLicenseText());        
      }

      // If the course already has a Cartridge ID set, then we should check to see if the
      // Course ID at the target matches the our cart. If so, then we do nothing. If not,
      // then we might have a copy-protected course.
      if (!_bCreatedNewCourse)
      {
        // For an existing course, only the identifier is compared. An equal identifier returns
        // without persisting anything, and a different one throws.
        Cartridge existingCart = _course.getCartridge();
        if (existingCart != null)
        {
          // Returning here keeps the course's current cartridge row and skips the database lookup
          // and the course persist below.
          if (existingCart.getIdentifier().equals(cartridge.getIdentifier()))
            return;
          else
          {
            // The error message is built from three bundle parts. The middle part depends on
            // whether the package contents are protected.
            StringBuilder msg = new StringBuilder(_bundle.getString("importer.course.target.cartridge.copyprotected"));
            if (_cxPackage.areContentsProtected())
              msg.append(_bundle.getString("importer.course.current.cartridge.copyprotected"));
            else
              msg.append(_bundle.getString("importer.package.current.cartridge.copyprotected"));
            msg.append(_bundle.getString("importer.cartridge.copyprotected.end"));
            // This CxException is thrown out of execute's step chain, so no data area is imported
            // into a course that holds a different cartridge.
            throw new CxException(msg.toString());
          }
        }
      }

      // Now attempt to grab the cartridge out of the db.
      try
      {
        // Both the lookup and the persist below use the same persistence manager and the shared
        // connection of the control.
        BbPersistenceManager bbPm = _cxControl.getDbPm();
        try
        {
          CartridgeDbLoaderEx cartLoader = (CartridgeDbLoaderEx)bbPm
                .getLoader("CartridgeDbLoader");
          // A stored cartridge matching all three key fields is reused, which replaces the object
          // built from the package together with its EPACK fields.
          Cartridge existingCart = cartLoader.loadByIdentifierAndPublisherNameAndType(
                  cartridge.getIdentifier(), cartridge.getPublisherName(),
                  cartridge.getType(), _cxControl.getConnection());

          // From here on, cartridge is the stored instance, so the id assigned to the course below
          // is that row's id.
          cartridge = existingCart;
        }
        catch (KeyNotFoundException knfe)
        {
          // this just means we might need to persist a new Cart.
          CartridgeDbPersister cartPersister = (CartridgeDbPersister)bbPm
            .getPersister("CartridgeDbPersister");
          // When no match exists, the cartridge built from the package is truncated and persisted,
          // which gives it an Id.
          _cxControl.truncateStrings(cartridge, CxFieldTruncator.Type.CartridgeEntry);
          // Persisting gives the new cartridge the id that the course references below.
          cartPersister.persist(cartridge, _cxControl.getConnection());
        }

        // Via any of the roads above, we will have a Cartridge entry. Let's set the course object to hold
        // the newly acquired Cartridge ID.

        // first truncate some strings.
        _cxControl.truncateStrings(cartridge, CxFieldTruncator.Type.CartridgeEntry);
        
        // update the course object with the cart and ID.
        _course.setCartridge(cartridge);
        // Both the cartridge object and its id are set on the course before the course is
        // persisted, so the stored course points at the cartridge row.
        _course.setCartridgeId(cartridge.getId());
        
        CourseDbPersister coursePersister = (CourseDbPersister)bbPm
            .getPersister("CourseDbPersister");
        // The course is persisted here, and importCourseSettings reloads it later. That is why
        // this step must run before the settings step.
        coursePersister.persist(_course, _cxControl.getConnection());

      }
      catch (Exception e)
      {
        // Any failure is written to the platform log as fatal and rethrown as a CxException, which
        // ends the run in execute.
        String msg = "Failure dealWithCartridgeCase()";
        LogServiceFactory.getInstance().logFatal(msg, e);
        throw new CxException(_bundle.getString("importer.cartridgeinfo.error"), e);
      }
    }
  }

  /**
   * This method runs the Chalk import job for a course that has a cartridge, logging its warnings and error.
   */
  private void processChalkTitle()
  {
    Id cartridgeId = _course.getCartridgeId();
    // Courses without a set cartridge id return before the Chalk timer is started, so no Chalk
    // timing is recorded for them.
    if (cartridgeId == null || !cartridgeId.isSet()) {
      return;
    }

    _cxControl.start(ComponentEnum.Chalk);
    
    // createJob may return null. In that case nothing runs, but the timer is still stopped below.
    ChalkImportJob job = ChalkImportJob.createJob(_course, _cxControl.getConnection());
    if (job != null) {
      // The job runs synchronously inside the import, on the import's connection.
      job.run();

      // Each validation warning is logged as a raw warning using its toString text.
      Iterator<ValidationWarning> sequence = job.getWarnings().iterator();
      while (sequence.hasNext()) {
        ValidationWarning warning = sequence.next();
        _cxControl.logRaw(CxControl.LogLevel.Warning, warning.toString());
      }

      // A job error is only logged, never thrown, so the steps after the Chalk job still run.
      Throwable error = job.getError();
      if (error != null) {
        _cxControl.logException(error);
      }
    }

    // The stop is reached on every path once the timer has started, because no line in between
    // throws a checked exception.
    _cxControl.stop(ComponentEnum.Chalk);
  }

   // Import process for PROXY TOOLS
  private void importProxyTools()
  {
    // Proxy tools are processed on every run, whatever areas the config includes.
    _cxControl.start(ComponentEnum.ProxyTool);
    
    try
    {
      PackageEntry entry = null;
      
      // Objects other than a Set are skipped without any log entry.
      if ((entry = _cxPackage.getProxyTools()) != null) {
          
          Object pts = entry.getObj();

          if(pts != null && pts instanceof Set)
          {
            Set<ProxyToolExportVO> tools = (Set<ProxyToolExportVO>)pts;  
            
            // A tool whose vendor and program match a configured web service client is left alone.
            // Only unmatched tools are recorded.
            for (ProxyToolExportVO pt : tools) {
            
              // get client.
              WsClient cl = WebserviceConfiguration.getClientByName(pt.getVendor(), pt.getProgram());
              
              // if client is null, add it to known proxy servers to allow admin to activate later.
              if(cl == null) {
                // An unmatched tool is saved as a known server, added to the shared CxState and
                // reported with a warning naming its vendor and program.
                KnownProxyServersDAO.getInstance().saveKnownServer(pt);
                _cxControl.getCxState().addKnownProxyServer(pt);
                _cxControl.logWarning("importer.proxytoolinstance.not.present.warning",  pt.getVendor(), pt.getProgram());
              }
              
            }
            
          }
      }
    }
    catch (Exception e)
    {
      // An exception stops processing of the remaining tools in the set, but only logs an error,
      // so the run continues.
      _cxControl.logError(e, "importer.proxytoolinstance.process.error");
    }
    
    _cxControl.stop(ComponentEnum.ProxyTool);
  }

  /**
   * This method processes the import/restore of a Course Setting object, if course settings are included.
   */
  private void importCourseSettings()
  {
    // Course settings, application settings, navigation settings, content handlers and
    // sub-document associations are all gated by the same COURSESETTING area.
    if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
      return;
      
    _cxControl.start(ComponentEnum.CourseSetting);
    
    try
    {
      PackageEntry entry = null;

      // The course entry comes from the package. A package without one runs no module but is still
      // timed.
      if ((entry = _cxPackage.getCourse()) != null) {
        CourseSettingImModule module = new CourseSettingImModule(_cxPackageProps, _cxControl, 
            _course.getId());
        // The module is told whether the course was created by this run, so it can treat a new
        // course differently from an existing one.
        module.setIsCourseNew(_bCreatedNewCourse);
        module.doImport(entry);
        // the module might change the course, so we reload the Course.
        reloadCourse();
      }
    }
    catch (PackageException pe)
    {
      // Package errors and other failures are logged under different keys. Neither stops the steps
      // that follow.
      _cxControl.logError(pe, "importer.coursesettings.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.coursesettings.process.error");
    }
    
    _cxControl.stop(ComponentEnum.CourseSetting);
  }

  /**
   * This method deals with an imported CourseApplicationSettings object.
   */
  private void importCourseApplicationSettings()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
      return;

    _cxControl.start(ComponentEnum.CourseAppSetting);

    try
    {
      PackageEntry entry = null;

      // This is the single-entry pattern: one entry, or null when the package has none, handled by
      // one module call.
      if ((entry = _cxPackage.getCourseApplicationSettings()) != null)
      {
        CourseApplicationSettingsImModule module = new CourseApplicationSettingsImModule(_cxPackageProps,
            _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.courseapp.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.courseapp.process.error");
    }

    _cxControl.stop(ComponentEnum.CourseAppSetting);
  }

  /**
   * This method deals with an imported CourseNavigationSettings object.
   */
  private void importCourseNavigationSettings()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
      return;

    _cxControl.start(ComponentEnum.CourseNavSetting);

    try
    {
      PackageEntry entry = null;

      if ((entry = _cxPackage.getCourseNavigationSettings()) != null)
      {
        CourseNavigationSettingsImModule module = new CourseNavigationSettingsImModule(_cxPackageProps,
            _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.coursenav.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.coursenav.process.error");
    }

    _cxControl.stop(ComponentEnum.CourseNavSetting);
  }

  /**
   * This method processes all imported CourseTOC objects from the package. On a restore, the existing
   * CourseTOCs are removed first. Content TOCs are remembered for the content import.
   */
  private void importCourseTocs()
  {
    // Tracks whether at least one TOC received a valid id. In a restore, that alone decides
    // whether an error is logged below.
    boolean bDidSomething = false;

    _cxControl.start(ComponentEnum.CourseToc);

    // A restore first removes every existing TOC of the course. A failure there is only a warning,
    // and the package's TOCs are still imported.
    if (_cxConfig.getOperation() == CxConfig.Operation.RESTORE) {
      try {
        CxUtil.removeAllCourseTocs(_cxControl, _course.getId());
      } catch (Exception e){
        _cxControl.logWarning(e, "importer.coursetoc.noremove");
      }
    }
    
    try
    {
      PackageEntry entry = null;
      // One module instance is reused for every TOC entry in the package.
      CourseTocImModule module = new CourseTocImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextCourseToc()) != null)
      {
        module.doImport(entry);
        // if the returned CourseToc id is invalid, assume nothing was created this time around
        if (_cxControl.getDbPm().isValidId(((Identifiable)entry.getObj()).getId()))
        {
          // Validity is checked on the id the module left on the entry's object, so a TOC that
          // failed to persist is neither counted nor collected.
          bDidSomething = true;
          // These are the only CourseTocs that we care about when dealing with content:
          CourseToc.Target target = ((CourseToc)entry.getObj()).getTargetType();
          // Only CONTENT and CONTENT_ITEM TOCs are collected, in package order, and importContent
          // walks them in that order.
          if (target == CourseToc.Target.CONTENT || target == CourseToc.Target.CONTENT_ITEM)
            _contentTocEntries.add(entry);
        }
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.coursetoc.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.coursetoc.process.error");
    }

    // An exception part way through the loop keeps the TOCs already collected. The error below is
    // logged only for a restore in which no TOC was created.
    if (!bDidSomething && _cxConfig.getOperation() == CxConfig.Operation.RESTORE)
    {
      _cxControl.logError("importer.coursetoc.noinfo");
    }

    _cxControl.stop(ComponentEnum.CourseToc);
  }

  /**
   * This method imports any groups found in the package.
   */
  private List<Group> importGroups()
  {
    // When groups are excluded, an empty list is returned, so the post-processing loop in execute
    // sends nothing.
    if (! _cxConfig.shouldInclude(CxConfig.Area.GROUP)) 
      return Collections.emptyList();

    _cxControl.start(ComponentEnum.Group);
    // The result stays empty unless the group module finishes without throwing, so a failed group
    // import sends no notifications.
    List<Group> importedGroups = Collections.emptyList();
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getGroups()) != null)
      {
        // The entry's object is used as a list of groups. The same list is filtered for module
        // pages, imported and finally returned to execute.
        List<Group> groupsToImport = (List<Group>)entry.getObj();
        // Group module pages are handled before the groups themselves and only filter on the tab
        // ids the groups carry.
        importGroupModulePages(groupsToImport);
        
        GroupImModule module = new GroupImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
        // Assigned only after doImport returns, so an exception leaves the empty list in place.
        importedGroups = groupsToImport;
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groups.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groups.process.error");
    }

    _cxControl.stop(ComponentEnum.Group);
    return importedGroups;
  }

  
  /**
   * Sends a creation notification for each group returned by importGroups, once the whole import
   * is done.
   */
  private void doImportedGroupPostProcessing(List<Group> importedGroups)
  {
    if (! _cxConfig.shouldInclude(CxConfig.Area.GROUP)) 
      return;

    // Each group has its own try, so a failing notification for one group does not stop the
    // notifications for the others.
    for (Group group : importedGroups)
    {
      try 
      {
        CourseGroupManagerFactory.getInstance().sendGroupCreatedByCXNotifications(group);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "exporter.groups.postprocess.error");
      }
    }
  }

  private void importNotificationRules()
  {
    // Rules are imported whenever their area is included, while the per-user status is handled
    // separately and only on restore.
    if (!_cxConfig.shouldInclude(CxConfig.Area.NOTIFICATION_RULE)) 
      return;
    
    _cxControl.start(ComponentEnum.NotificationRule);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getNotificationRules()) != null)
      {
        NotificationRuleImModule module = new NotificationRuleImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.notification.rule.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.notification.rule.process.error");
    }
    
    _cxControl.stop(ComponentEnum.NotificationRule);
  }

  private void importUsers()
  {
    // Users come into the course only in a restore. An import returns before the timer starts, so
    // nothing is timed for this area.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.User);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getUsers()) != null)
      {
        UserImModule module = new UserImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.users.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.users.process.error");
    }
    
    _cxControl.stop(ComponentEnum.User);
  }

  private void importCourseMemberships()
  {
    // Memberships, like users, are restored only. An import never adds enrollments.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.CourseMembership);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getCourseMemberships()) != null)
      {
        CourseMembershipImModule module = new CourseMembershipImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.coursemem.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.coursemem.process.error");
    }
    
    _cxControl.stop(ComponentEnum.CourseMembership);
  }

  private void importCourseUploads()
  {
    // Uploads are restored only and, unlike most areas, are not gated by an include flag.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.CourseUpload);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getCourseUploads()) != null)
      {
        CourseUploadImModule module = new CourseUploadImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.courseupload.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.courseupload.process.error");
    }
    
    _cxControl.stop(ComponentEnum.CourseUpload);
  }

  private void importContentStatuses()
  {
    // Two conditions must hold: adaptive release is licensed and the operation is a restore. The
    // license is checked first.
    if (!CxUtil.isAdaptiveReleaseLicensed())
    {
      return;
    }
    
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.ContentStatus);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getContentStatuses()) != null)
      {
        ContentStatusImModule module = new ContentStatusImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.content.status.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.content.status.process.error");
    }
    
    _cxControl.stop(ComponentEnum.ContentStatus);
  }

  private void importGroupMemberships()
  {
    // Group memberships are restored only, while the groups themselves are gated by the GROUP
    // area.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.GroupMembership);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getGroupMemberships()) != null)
      {
        GroupMembershipImModule module = new GroupMembershipImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groupmem.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groupmem.process.error");
    }
    
    _cxControl.stop(ComponentEnum.GroupMembership);
  }

  private void importAvailGroupTools()
  {
    // Group tool availability follows the GROUP area rather than the operation, so it also runs on
    // a plain import.
    if (!_cxConfig.shouldInclude(CxConfig.Area.GROUP))
      return;

    _cxControl.start(ComponentEnum.GroupTool);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getAvailGroupTools()) != null)
      {
        AvailGroupToolImModule module = new AvailGroupToolImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.grouptool.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.grouptool.process.error");
    }

    _cxControl.stop(ComponentEnum.GroupTool);
  }

  private void importNotificationStatus()
  {
    // Notification status is per-user state and is restored only, while the rules themselves are
    // imported whenever their area is included.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.NotificationStatus);
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getNotificationStatus()) != null)
      {
        NotificationStatusImModule module = new NotificationStatusImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.notificationstatus.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.notificationstatus.process.error");
    }
    
    _cxControl.stop(ComponentEnum.NotificationStatus);
  }

  private void importGroupUploads()
  {
    // Group uploads are restored only, after the groups and group memberships have been imported.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.GroupUpload);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getGroupUploads()) != null)
      {
        GroupUploadImModule module = new GroupUploadImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groupupload.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groupupload.process.error");
    }
    
    _cxControl.stop(ComponentEnum.GroupUpload);
  }

  private void importCategories()
  {
    // The step is skipped only when pool, test and survey are all excluded. Any one of them is
    // enough to import categories.
    if (   !_cxConfig.shouldInclude(CxConfig.Area.POOL)
        && !_cxConfig.shouldInclude(CxConfig.Area.TEST)
        && !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.Category);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getCategories()) != null)
      {
        CategoryImModule module = new CategoryImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.categories.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.categories.process.error");
    }
    
    _cxControl.stop(ComponentEnum.Category);
  }

  private void importAsiObjects()
  {
    if (   !_cxConfig.shouldInclude(CxConfig.Area.POOL)
        && !_cxConfig.shouldInclude(CxConfig.Area.TEST)
        && !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.AsiObject);
    
    try
    {
      PackageEntry entry = null;
      // One module handles every assessment object. After the loop it adds missing block entries
      // and upgrades assessment keywords for the whole course.
      AsiObjectImModule module = new AsiObjectImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextAsiObject()) != null)
      {
        module.doImport(entry);
      }
    
      // These course-wide calls run only when every entry imported without throwing, because they
      // share the loop's try.
      module.addMissingBlockEntries();
      AsiObjectUtil.forceUpgradeAssessmentKeywords(_course);
    }
    catch (PackageException pe)
    {
      // Package errors are caught first. Persistence failures get their own message key, which
      // covers the keyword upgrade, and everything else falls to the last catch.
      _cxControl.logError(pe, "importer.asi.error");
    }
    catch (PersistenceException pe)
    {
      _cxControl.logError(pe, "importer.asi.upgrade.assessment.keywords.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.asi.process.error");
    }
    
    _cxControl.stop(ComponentEnum.AsiObject);
  }

  private void importItemCategories()
  {
    // Item categories use the same pool, test or survey gate as categories and assessment objects,
    // and run after both of them.
    if (   !_cxConfig.shouldInclude(CxConfig.Area.POOL)
        && !_cxConfig.shouldInclude(CxConfig.Area.TEST)
        && !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.ItemCategory);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getItemCategories()) != null)
      {
        ItemCategoryImModule module = new ItemCategoryImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.itemcategories.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.itemcategories.process.error");
    }
    
    _cxControl.stop(ComponentEnum.ItemCategory);
  }

  private void importAssessmentCreationSettings()
  {
    if (   !_cxConfig.shouldInclude(CxConfig.Area.POOL)
        && !_cxConfig.shouldInclude(CxConfig.Area.TEST)
        && !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.AsmtCreationSetting);
    
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getAssessmentCreationSettings()) != null)
      {
        // Assessment creation settings run after the assessment objects they may depend on, under
        // the same gate.
        AssessmentCreationSettingsImModule module = new AssessmentCreationSettingsImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.assessmentcreationsettings.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.assessmentcreationsettings.process.error");
    }
    
    _cxControl.stop(ComponentEnum.AsmtCreationSetting);
  }
  
  private void importAnnouncements()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.ANNOUNCEMENT))
      return;
    
    _cxControl.start(ComponentEnum.Announcement);
    
    try
    {
      PackageEntry entry = null;
      // The multi-entry pattern: one module, fed entries until the package returns null. The first
      // exception stops the remaining announcements.
      AnnouncementImModule module = new AnnouncementImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextAnnouncement()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.announcements.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.announcements.process.error");
    }
    
    _cxControl.stop(ComponentEnum.Announcement);
    
  }

  private void importAvailabilityRules()
  {
    // Availability rules need the adaptive release license as well as their own area. The license
    // is checked first.
    if (!CxUtil.isAdaptiveReleaseLicensed())
    {
      return;
    }

    if (!_cxConfig.shouldInclude(CxConfig.Area.AVAILABILITY_RULE))
    {
      return;
    }

    _cxControl.start(ComponentEnum.AvailabilityRule);
    try
    {
      PackageEntry entry = null;
      // Unlike the other modules, this one also receives the operation, so it can handle an import
      // differently from a restore.
      AvailabilityRuleImModule module = new AvailabilityRuleImModule(_cxPackageProps, _cxControl, _course.getId(), _cxConfig.getOperation());
      while ((entry = _cxPackage.getNextAvailabilityRule()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.avlrule.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.avlrule.process.error");
    }

    _cxControl.stop(ComponentEnum.AvailabilityRule);
  }

  private void importCalendarEntries()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.CALENDAR))
      return;

    _cxControl.start(ComponentEnum.Calendar);

    try
    {
      PackageEntry entry = null;
      // An exception on one calendar entry stops the remaining entries, because the loop sits
      // inside a single try.
      CalendarEntryImModule module = new CalendarEntryImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextCalendarEntry()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.calendar.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.calendar.process.error");
    }

    _cxControl.stop(ComponentEnum.Calendar);
  }

  private void importTasks()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.TASK)) 
      return;

    _cxControl.start(ComponentEnum.Task);

    try
    {
      PackageEntry entry = null;
      TaskImModule tModule = new TaskImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextTask()) != null)
      {
        tModule.doImport(entry);
      }
      // Task progress is restored only, and only after all tasks. Because it shares the tasks'
      // try, a failed task skips the progress import.
      if (_cxConfig.getOperation() == CxConfig.Operation.RESTORE)
      {
        if ((entry = _cxPackage.getTaskProgress()) != null)
        {
          TaskProgressImModule tpModule = new TaskProgressImModule(_cxPackageProps, _cxControl, _course.getId());
          tpModule.doImport(entry);
        }
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.tasks.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.tasks.process.error");
    }

    _cxControl.stop(ComponentEnum.Task);
  }

  private void importBlogs()
  {
    // When blogs and journals are both excluded, the empty group blog is still added for the
    // course, but without the BlogJournal timer.
    if (   !_cxConfig.shouldInclude(CxConfig.Area.BLOG)
        && !_cxConfig.shouldInclude(CxConfig.Area.JOURNAL))
    {
      BlogManagerFactory.getInstanceNoTransaction().addEmptyGroupBlog(_course.getId());
      return;
    }

    _cxControl.start(ComponentEnum.BlogJournal);

    try
    {
      PackageEntry entry = null;
      // The step runs when either the blog or the journal area is included, and the same module
      // takes every blog entry.
      BlogImModule module = new BlogImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextBlog()) != null)
      {
        module.doImport(entry);
      }
      // On the included path, the empty group blog is added after the package's blogs and sits
      // inside the try, so a blog failure skips it.
      BlogManagerFactory.getInstanceNoTransaction().addEmptyGroupBlog(_course.getId());
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.blogs.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.blogs.process.error");
    }

    _cxControl.stop(ComponentEnum.BlogJournal);
  }

  private void importDiscussionBoard()
  {
    if (!_cxConfig.shouldInclude(CxConfig.Area.DISCUSSION)) 
      return;

    _cxControl.start(ComponentEnum.DiscussionBoard);

    try
    {
      PackageEntry entry = null;
      
      // Conferences are imported before the discussion board entries.
      if ((entry = _cxPackage.getConferences()) != null)
      {
        ConferenceImModule module = new ConferenceImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
            
      // The board module is created even when the package has no conferences, and it handles every
      // board entry in turn.
      DiscussionBoardImModule module = new DiscussionBoardImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextDiscussionBoard()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.dboard.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.dboard.process.error");
    }

    _cxControl.stop(ComponentEnum.DiscussionBoard);
  }

  private void importUserForumSettings()
  {
    // Forum settings and message state are per-user data, so both are restored only.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.UserForumSetting);
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getUserForumSettings()) != null)
      {
        UserForumSettingsImModule module = new UserForumSettingsImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.userforumsettings.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.userforumsettings.process.error");
    }

    _cxControl.stop(ComponentEnum.UserForumSetting);
  }

  private void importUserMsgState()
  {
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }

    _cxControl.start(ComponentEnum.UserMessageState);
    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getUserMsgState()) != null)
      {
        UserMsgStateImModule module = new UserMsgStateImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.usermsgstate.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.usermsgstate.process.error");
    }

    _cxControl.stop(ComponentEnum.UserMessageState);
  }

  private void importContentHandlers()
  {
    // Content handlers are gated by the course settings area, not by the content area.
    if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING)) 
      return;

    _cxControl.start(ComponentEnum.ContentHandler);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getContentHandlers()) != null)
      {
        ContentHandlerImModule module = new ContentHandlerImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.contenthandler.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.contenthandler.process.error");
    }

    _cxControl.stop(ComponentEnum.ContentHandler);
  }

  private void importStaffInformation()
  {
    // Staff information follows its own area and imports each entry through one shared module.
    if (!_cxConfig.shouldInclude(CxConfig.Area.STAFFINFORMATION)) 
      return;

    _cxControl.start(ComponentEnum.StaffInformation);

    try
    {
      PackageEntry entry = null;
      StaffInfoImModule module = new StaffInfoImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextStaffInformation()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.staffinfo.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.staffinfo.process.error");
    }

    _cxControl.stop(ComponentEnum.StaffInformation);
  }

  /**
   * This method processes the (import or restore) of content objects from the cx-package.
   * The content is imported for each content CourseTOC collected by importCourseTocs().
   */
  private void importContent()
  {
    // Content depends only on the TOCs collected by importCourseTocs. If none were collected,
    // nothing is imported and no timer starts.
    if (_contentTocEntries.size() == 0) return;

    _cxControl.start(ComponentEnum.Content);

    PackageEntry entry = null;
    PackageEntry tocEntry = null;
    // One module serves every TOC, with its current TOC switched before each entry.
    ContentImModule module = new ContentImModule(_cxPackageProps, _cxControl, _course.getId());

    // Reviewable content is only allowed with the adaptive release license
    if (!CxUtil.isAdaptiveReleaseLicensed()) {
      // Without the adaptive release license, the module is told not to allow reviewable content.
      module.setAllowReviewable(false);
    }    

    // Each TOC has its own try, so a failure stops the rest of that TOC's content but the next TOC
    // is still processed.
    for (int i = 0; i < _contentTocEntries.size(); i++)
    {
      tocEntry = _contentTocEntries.get(i);
      try
      {
        while ((entry = _cxPackage.getNextContent(tocEntry)) != null)
        {
          // The current TOC is set before every entry, so the module always has the TOC that owns
          // the entry.
          module.setCurrentCourseToc((CourseToc)tocEntry.getObj());
          module.doImport(entry);
        }
      }
      catch (PackageException pe)
      {
        _cxControl.logError(pe, "importer.content.error");
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "importer.content.process.error");
      }
    }

    _cxControl.stop(ComponentEnum.Content);
  }

  /**
   * This method processes the (import or restore) of Group content objects from the cx-package.
   * This must not be called until all Content objects and Group objects have been imported.
   */
  private void importGroupContent()
  {
    // Group content is gated by the GROUP area. It runs after content and groups, which it may
    // refer to.
    if (!_cxConfig.shouldInclude(CxConfig.Area.GROUP)) 
      return;

    _cxControl.start(ComponentEnum.GroupContent);

    try
    {
      PackageEntry entry = null;
      GroupContentImModule module = new GroupContentImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextGroupContent()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groupcontent.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groupcontent.process.error");
    }

    _cxControl.stop(ComponentEnum.GroupContent);
  }

  /**
   * This method imports any GroupAttempts found in the package during a restore.
   */
  private void import90GroupAttempts()
  {
    // Called only from importGradebook. It returns at once for anything but a restore, and its
    // timer nests inside the Gradebook timer.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.GroupAttempt);
    try
    {
      PackageEntry entry = null;
      // Failures are caught here, so the gradebook step still goes on to its attempts call
      // afterwards.
      GroupAttemptImModule module = new GroupAttemptImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextGroupAttempt()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groupattempt.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groupattempt.process.error");
    }
    
    _cxControl.stop(ComponentEnum.GroupAttempt);
  }

  private void importGroupAttemptFiles()
  {
    // Group attempt files are restored only and come after the gradebook step has created the
    // group attempts.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.GroupAttemptFile);
    try
    {
      PackageEntry entry = null;
      GroupAttemptFileImModule module = new GroupAttemptFileImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextGroupAttemptFiles()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.groupattemptfile.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.groupattemptfile.process.error");
    }
    
    _cxControl.stop(ComponentEnum.GroupAttemptFile);
  }

  private void importAssessmentAttempts()
  {
    // Assessment attempts are restored only and run before the gradebook.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.AssessmentAttempt);
    try
    {
      PackageEntry entry = null;
      AssessmentAttemptsImModule module = new AssessmentAttemptsImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextAssessmentAttempts()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.assessment.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.assessment.process.error");
    }
    
    _cxControl.stop(ComponentEnum.AssessmentAttempt);
  }

  /**
   * This method processes an imported Gradebook object from the cx-package, if the gradebook is included.
   */
  private void importGradebook()
  {
    // Group attempts are imported only when the package has a gradebook entry and the gradebook
    // area is included.
    if (!_cxConfig.shouldInclude(CxConfig.Area.GRADEBOOK))
      return;

    _cxControl.start(ComponentEnum.Gradebook);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getGradebook()) != null)
      {
        GradebookImModule module = new GradebookImModule(_cxPackageProps, _cxControl, _course.getId());
        
        // The order is gradebook entry, then group attempts, then the module's attempts with group
        // attempts. If the gradebook import throws, the two later calls are skipped.
        module.doImport(entry);
        
        // import90GroupAttempts catches its own failures, so the module's next call runs even when
        // group attempts fail.
        import90GroupAttempts();
        module.import90AttemptsWithGroupAttempt();
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.gradebook.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.gradebook.process.error");
    }

    _cxControl.stop(ComponentEnum.Gradebook);
  }

  /**
   * This method processes an imported Rubrics object from the cx-package.
   */
  private void importLearnRubrics()
  {
    // Rubrics are imported before the gradebook. Their association to gradebook items is a
    // separate, later step.
    if (!_cxConfig.shouldInclude(CxConfig.Area.RUBRIC))
      return;

    _cxControl.start(ComponentEnum.LearnRubrics);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getLearnRubrics()) != null)
      {
        LearnRubricsImModule module = new LearnRubricsImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.learnrubrics.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.learnrubrics.process.error");
    }

    _cxControl.stop(ComponentEnum.LearnRubrics);
  }
  
    /**
   * This method processes an imported Rubric Association object from the cx-package.
   */
  private void importLearnRubricAssociation()
  {
    // Rubric associations need both the rubric and the gradebook areas. If either is excluded,
    // nothing is timed or imported.
    if (_cxConfig.shouldInclude(CxConfig.Area.RUBRIC) && _cxConfig.shouldInclude(CxConfig.Area.GRADEBOOK)) {
      _cxControl.start(ComponentEnum.RubricsAssocation);
  
      try
      {
        PackageEntry entry = null;
        if ((entry = _cxPackage.getCourseRubricAssociation()) != null)
        {
          CourseRubricAssociationImModule module = new CourseRubricAssociationImModule(_cxPackageProps, _cxControl, _course.getId());
          module.doImport(entry);
        }
      }
      catch (PackageException pe)
      {
        _cxControl.logError(pe, "importer.learnrubricassociation.error");
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "importer.learnrubricassociation.process.error");
      }
  
      _cxControl.stop(ComponentEnum.RubricsAssocation);
    }
  }
  
  private void importCourseModulePages()
  {
    // Course module pages follow the CONTENT area and run before groups, so group pages are
    // already present when content is included.
    if (!_cxConfig.shouldInclude(CxConfig.Area.CONTENT))
      return;

    _cxControl.start(ComponentEnum.CourseModulePage);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getCourseModulePages()) != null)
      {
        CourseModulePageImModule module = new CourseModulePageImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.coursemodulepage.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.coursemodulepage.process.error");
    }

    _cxControl.stop(ComponentEnum.CourseModulePage);
  }
  
  /**
   * With group content exchange, module pages should be processed too, if the content exchange=false & group exchange=true
   * @param groupList the groups being imported; only module pages on their tabs are kept
   */
  private void importGroupModulePages(List<Group> groupList)
  {
    // Runs only when content is excluded but groups are included. This keeps module pages from
    // being imported twice, because the content path already imports all of them.
    if (!_cxConfig.shouldInclude(CxConfig.Area.CONTENT) && _cxConfig.shouldInclude(CxConfig.Area.GROUP)){
      _cxControl.start(ComponentEnum.CourseModulePage);

      try
      {
        PackageEntry entry = null;
        if ((entry = _cxPackage.getCourseModulePages()) != null)
        {
          // Only groups whose tab id is non-null and set contribute a tab. Pages on any other tab
          // are dropped below.
          List<Id> tabIds = new ArrayList<Id>();
          for (Group group : groupList){
            if (group.getTabId() != null && group.getTabId().isSet()){
              tabIds.add(group.getTabId());
            }
          }
         
          List<CourseModulePage> cmps = (List<CourseModulePage>) entry.getObj();
          // The removals below run over a copy, because removing from a list while iterating over
          // it directly would throw ConcurrentModificationException.
          List<CourseModulePage> cloneCmps = new ArrayList<CourseModulePage>();
          cloneCmps.addAll(cmps);
          
          for (CourseModulePage cmp : cloneCmps){
            // The entry's own list is pruned, so the module sees only group pages. For example,
            // with groups on tabs A and B and pages on tabs A and C, only the page on tab A is
            // imported.
            boolean isGroupPage = tabIds.contains(cmp.getTab().getId());
            if (!isGroupPage){
              cmps.remove(cmp);
            }
          }
          
          CourseModulePageImModule module = new CourseModulePageImModule(_cxPackageProps, _cxControl, _course.getId());
          // The module receives the same pruned entry object, so any later reader of this entry
          // also sees only group pages.
          module.doImport(entry);
        }
      }
      catch (PackageException pe)
      {
        _cxControl.logError(pe, "importer.coursemodulepage.error");
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "importer.coursemodulepage.process.error");
      }

      _cxControl.stop(ComponentEnum.CourseModulePage);
    }
  }

  private void importAttemptFiles()
  {
    // Attempt files are restored only, after the attempts and gradebook that own them.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.AttemptFile);
    
    try
    {
      PackageEntry entry = null;
      AttemptFileImModule module = new AttemptFileImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextAttemptFiles()) != null) 
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.attempt.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.attempt.process.error");
    }
    
    _cxControl.stop(ComponentEnum.AttemptFile);
  }

  private void importCourseAssessments()
  {
    // Don't copy the Assessments, if Content is not being copied.
    // Additionally, if no form of Content is being imported, abandon.
    if(!(CxUtil.isContentBeingIncluded(_cxControl) && 
        (_cxConfig.shouldInclude(CxConfig.Area.TEST) ||  _cxConfig.shouldInclude(CxConfig.Area.SURVEY)))) 
      return;
    
    // Reached only when some form of content is included and tests or surveys are included.
    _cxControl.start(ComponentEnum.CourseAssessment);

    try
    {
      PackageEntry entry = null;
      CourseAssessmentImModule module = new CourseAssessmentImModule(_cxPackageProps, _cxControl, _course.getId());
      while ((entry = _cxPackage.getNextCourseAssessment()) != null)
      {
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.courseassessment.error");
    }
    catch (Exception e) 
    {
      _cxControl.logError(e, "importer.courseassessment.process.error");
    }

    _cxControl.stop(ComponentEnum.CourseAssessment);
  }

  private void importLinks()
  {
    // import Links, if.....
    //   Content OR Announcements OR Course Settings (for the home page) are being copied
    if (   CxUtil.isContentBeingIncluded(_cxControl)
        || _cxConfig.shouldInclude(CxConfig.Area.ANNOUNCEMENT)
        || _cxConfig.shouldInclude(CxConfig.Area.COURSESETTING)
        )
    {
      _cxControl.start(ComponentEnum.Link);

      try
      {
        PackageEntry entry = null;
        // One module takes every link entry. Links validated during cleanup are the ones
        // registered in the CxState as referrers.
        LinkImModule module = new LinkImModule(_cxPackageProps, _cxControl, _course.getId());
        while ((entry = _cxPackage.getNextLink()) != null)
        {
          module.doImport(entry);
        }
      }
      catch (PackageException pe)
      {
        _cxControl.logError(pe, "importer.link.error");
      }
      catch (Exception e) 
      {
        _cxControl.logError(e, "importer.link.process.error");
      }

      _cxControl.stop(ComponentEnum.Link);
    }
  }

  private void importCollabSessions()
  {
    // Collaboration sessions depend only on their area. Whether archives are processed depends on
    // the operation.
    if (!_cxConfig.shouldInclude(CxConfig.Area.COLLABORATION)) 
      return;

    _cxControl.start(ComponentEnum.CollaborationSession);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getCollabSessions()) != null) 
      {
        CollabSessionImModule module = new CollabSessionImModule(_cxPackageProps, _cxControl, _course.getId());
        // Archives are processed only in a restore. An import brings over the sessions alone.
        module.setShouldProcessArchives(_cxConfig.getOperation() == CxConfig.Operation.RESTORE);
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.collab.error");
    }
    catch (Exception e) 
    {
      _cxControl.logError(e, "importer.collab.process.error");
    }

    _cxControl.stop(ComponentEnum.CollaborationSession);
  }

  private void importCourseStatistics()
  {
    // Course statistics come from tracking events and are restored only.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.CourseStatistics);

    try
    {
      PackageEntry entry = null;
      if ((entry = _cxPackage.getTrackingEvents()) != null)
      {
        TrackingEventImModule module = new TrackingEventImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.stats.error");
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.stats.process.error");
    }

    _cxControl.stop(ComponentEnum.CourseStatistics);
  }

  private void copyGlossaryFiles()
  {
    // Glossary files are copied straight into the course's glossary directory when the area is
    // included.
    if (!_cxConfig.shouldInclude(CxConfig.Area.GLOSSARY)) 
      return;

    _cxControl.start(ComponentEnum.Glossary);

    try
    {
      File glossaryDir = CxUtil.getBaseGlossaryDir(_course.getCourseId());
      _cxPackage.getGlossaryFiles(glossaryDir);
      // Three named files are deleted after the copy. File.delete returns false when a file is
      // missing, and that result is ignored here.
      new File(glossaryDir, "glossary_export.csv").delete();
      new File(glossaryDir, "glossary.html").delete();
      new File(glossaryDir, "gloss_panel.html").delete();
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.glossary.process.error");
    }

    _cxControl.stop(ComponentEnum.Glossary);
  }
  
  private void copyMessagingFiles()
  {
    // Messaging files are restored only.
    if (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
    {
      return;
    }
    
    _cxControl.start(ComponentEnum.Messaging);

    try
    {
      File messageDir = CxUtil.getBaseMessagingDir(_course.getCourseId());
      _cxPackage.getMessagingFiles(messageDir);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.messaging.process.error");
    }

    _cxControl.stop(ComponentEnum.Messaging);
  }
  
  private void copyPpgFiles()
  {
    // PPG files are copied on every run, with no area or operation check, and execute calls this
    // only after the content system directory is in the config.
    _cxControl.start(ComponentEnum.Ppg);

    try
    {
      // The target directory is derived from the course id string, so it needs the resolved
      // course.
      File ppgDir = CxUtil.getBasePpgFileDir(_course.getCourseId());
      _cxPackage.getPpgFiles(ppgDir);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.ppg.process.error");
    }

    _cxControl.stop(ComponentEnum.Ppg);
  }

  private void importCourseFiles()
  {
  _cxControl.start(ComponentEnum.CourseFiles);
  try
  {
    // Both source folders are temporary paths inside the extracted package, and the target is the
    // directory execute stored in the config.
    String tempCsTopFolder = _cxPackage.getTmpCSAbsPath();
    String tempCsHomeDirFolder = _cxPackage.getTmpHomeDirAbsPath();

    _cxControl.getContentSystemFileRestorer().restoreFilesAndFolders( tempCsTopFolder, tempCsHomeDirFolder, _cxConfig.getCSDir(), _cxPackage.getProcessedXythosIds());
  }
  catch (Exception e)
  {
    // A failure is logged, and the rest of the import continues without the course files.
    _cxControl.logError(e, "importer.coursefiles.process.error");
  }
  _cxControl.stop(ComponentEnum.CourseFiles);
  }
  
  /**
   * This method purges corrupt assessments, validates the imported links and, for an import into
   * an existing course, invalidates the course map cache.
   */
  private void cleanup()
  {
    // Assessment purge and link validation each catch their own failures, so cache invalidation
    // still runs if either fails.
    cleanupAssessment();
    cleanupLinks();
    
    // Invalidate CourseMap's cache when importing into an existing course.
    if (_cxConfig.getOperation() == CxConfig.Operation.IMPORT && !_bCreatedNewCourse) {    
      // The course map cache is invalidated only for an import into a course that existed before
      // the run. New courses and restores skip it.
      CourseMapManagerFactory.getInstance().invalidateCache(_course.getId());    
    } 
  }
  
  /**
   * Runs the stored procedure that purges corrupt assessment assignments of the course.
   */
  private void cleanupAssessment() {
    
    try {
      
      // The stored procedure takes the course id as its one input and runs on the import's
      // connection.
      PurgeCorruptAsmtQuery query = new PurgeCorruptAsmtQuery(_course.getId());
      _cxControl.getDbPm().runDbQuery(query, _cxControl.getConnection());
      
    } catch (Exception e) {
      
      // A failed purge is only a warning and does not change the status in the way an error would.
      _cxControl.logWarning(e, "importer.purge.corrupt.assessment.error");
    }
  }

  /**
   * Validates the imported links against internal and external referrers (course toc, content, url)
   */
  private void cleanupLinks()
  {
    try
    {
      // One loader is reused for every registered referrer.
      LinkDbLoader loader = (LinkDbLoader) _cxControl.getDbPm().getLoader("LinkDbLoader");
      // Each referrer registered in the CxState during the import is checked for its link. Loading
      // the link is only a presence test, and the result is discarded.
      for (CxState.LinkReferrer referrer : _cxControl.getCxState().getRegisteredLinkReferrers()) {
        try {      
          // A link that cannot be found means its course TOC or content is gone, and the warning
          // key below is chosen by the referrer type.
          loader.loadByReferrerIdAndType(referrer.getId(), referrer.getType(), _cxControl.getConnection());          
        } catch(KeyNotFoundException knfe) {
          // course toc/content have been removed 
          String msgKey = "importer.link.cleanup.broken.course.link";
          // CONTENT and COURSE_TOC referrers get specific keys. Every other type keeps the generic
          // course link key.
          if (referrer.getType() == Link.ReferrerType.CONTENT) {
            msgKey = "importer.link.cleanup.broken.content.link";
          } else if (referrer.getType() == Link.ReferrerType.COURSE_TOC) {
            msgKey = "importer.link.cleanup.broken.menu.link";
          }
          _cxControl.logWarning(msgKey, referrer.getTitle());
        }
      }      
    } catch(Exception e) {
      // Any other exception stops the check of the remaining referrers and is logged as a warning.
      _cxControl.logWarning(e, "importer.link.cleanup.error");
    }
  }
  
  /**
   * Logs the messages of all content system links that did not succeed, and registers the
   * succeeded and insufficient-permission links.
   */
  private void doPostProcessing()
  {
    // log any error or warning related to linking
    for (CSResource.CSStatus status : CSResource.CSStatus.values()) {
      // Every status except Succeeded has its messages logged as raw warnings, including
      // InsufficientPermission, which is also registered below.
      if (CSResource.CSStatus.Succeeded.equals(status)) {
        continue;
      }
      
      // Either a null or an empty message list for a status adds nothing to the log.
      List<String> msgList = _cxPackage.getCsLinkStatusMessage(status);
      if (msgList != null && !msgList.isEmpty()) {
        for (String msg : msgList) {
          _cxControl.logRaw(CxControl.LogLevel.Warning, msg);
        }
      }      
    }
    
    // register the newly linked files
    CSResourceStatusMap.registerLinks(_cxPackage.getCsLinkStatusList(CSResource.CSStatus.Succeeded));
    
    //For CopyProtected courses, where the users doesn't have permission to copy files
    //we still want to register the files located in the new course
    CSResourceStatusMap.registerLinks(_cxPackage.getCsLinkStatusList(CSResource.CSStatus.InsufficientPermission));
  }
  
  
  /**
   * Queues the post-import event for server-side operations; otherwise handles the notifications directly.
   */
  private void doPostEvent()
  {
    try 
    { 
      // Outside a command-line request, the post-import work is queued as a task. A command-line
      // request handles the notifications directly, in this thread.
      if (!_cxConfig.getIsCommandLineRequest()) {
        // copy notification should be currently handled only on Server
        Map<String, Object> argMap = new HashMap<String, Object>();
        // The task arguments are the course's external id string and the whole config, serialized
        // together into one map.
        argMap.put("target.id", _course.getId().toExternalString());
        argMap.put("cx.config", _cxConfig);
  
        QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();
        QueueTask task = new QueueTask();
        task.setArguments(ObjectSerializer.serializeObject(argMap));
        // The task title joins a fixed prefix, a message key and the course id string with pipe
        // characters.
        task.setTitle("copy|cx.msg.post.import.event|" + _course.getCourseId());
        task.setType(QueueTask.Type.POST_CX_IMPORT_EVENT);
        qtm.addTask(task);
        
      } else {
        //call copy processing directly
        handleNautilusNotifications();
      }      
    } catch (Exception e) {
      // Any failure while queuing or notifying is logged as an error with the course id, and it
      // does not stop the run.
      _cxControl.logError(e, "content.exchange.failed.nautilus.notifications", _course.getCourseId());
    }
  }

  /**
   * This method handles nautilus notifications related to content changes.
   */
  private void handleNautilusNotifications() throws Exception
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("copy");
    // sourceName stays empty and dataType stays null for any operation that is neither IMPORT nor
    // RESTORE, in which case nothing is sent.
    String sourceName = "";
    InternalDiscoveryManager.BlitzDataType dataType = null;
          
    // based on operation prepare the source name
    if (_cxConfig.getOperation().equals(CxConfig.Operation.IMPORT))
    {
      dataType = InternalDiscoveryManager.BlitzDataType.CONTENT;
      // The course conversion flag replaces the operation's source name with the conversion one,
      // in both branches.
      String resourceKey = _cxConfig.getIsCourseConversion()? "cx.op.course.conversion" : "cx.op.import";
      sourceName = bundle.getString(resourceKey);
    }
    else if(_cxConfig.getOperation().equals(CxConfig.Operation.RESTORE))
    {
      // A restore reports content and enrollment, while an import reports content only.
      dataType = InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT;
      
      String resourceKey = _cxConfig.getIsCourseConversion()? "cx.op.course.conversion" : "cx.op.restore";
      sourceName = bundle.getString(resourceKey);
    }
    
    // if we have an actual source then process the notifications
    if (dataType != null)
    {
      _cxControl.logStatus("content.exchange.starting.nautilus.notifications", sourceName, _course.getCourseId());
      
      // The notification is built from the course's external id, the data type name, the host
      // name, the source name and the command-line flag.
      NautilusBlitzConfig blitzconfig = new NautilusBlitzConfig(_course.getId().toExternalString(), 
                                                                dataType.getName(), 
                                                                _cxConfig.getHostName(), 
                                                                sourceName, 
                                                                _cxConfig.getIsCommandLineRequest());
      
      // It is bracketed by starting and completed status messages, so a failure between them
      // leaves only the starting message in the log.
      InternalDiscoveryManagerFactory.getInstance().processNotificationBlitz(blitzconfig);
      _cxControl.logStatus("content.exchange.completed.nautilus.notifications", sourceName, _course.getCourseId());
    }
  }



  private void importSubDocAssociations()
  {
    // Sub-document associations need the course settings area and the K12 license component.
    // Without either, the step returns before its timer starts.
    if(!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
      return;

    if( !LicenseComponent.K12.isAvailable() )
      return;
    
    _cxControl.start(ComponentEnum.SubDocAssociation);
    
    PackageEntry entry = null;
    
    try
    {
      // A package without associations runs no module, but the step is still timed.
      entry = _cxPackage.getSubDocAssociations();
           
      if (null != entry)
      {
        StandardSubDocumentAssociationImModule module = new StandardSubDocumentAssociationImModule(_cxPackageProps, _cxControl, _course.getId());
        module.doImport(entry);
      }
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.subdocassociations.error");  
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.subdocassociations.process.error");  
    }
    
    _cxControl.stop(ComponentEnum.SubDocAssociation);
  }


  /**
   * This method will call the related import modules for the Standard Alignments data exchange. 
   */
  private void importStandardAlignments()
  {
    // Standard alignments are imported near the end, after content and the extension components
    // whose items they may align to.
    if(!_cxConfig.shouldInclude(CxConfig.Area.ALIGNMENTS))
      return;

    _cxControl.start(ComponentEnum.StandardsAlignments);
    
    PackageEntry entry = null;
    
    try
    {
      entry = _cxPackage.getStandardAlignments();
           
      if (null != entry)
      {
        StandardAlignmentImModule module = new StandardAlignmentImModule(_cxPackageProps, _cxControl, _course.getId());
        // The cleanup of alignments that point at an ExtRef runs only after a package entry has
        // been imported, and a failure in the import skips it.
        module.doImport(entry);
        
        // clean corrupted alignments which refer to an ExtRef instead of ContentAsset/CourseDocument
        AlignableContentLifecycleManagerFactory.getInstance().cleanAlignmentsToExtRef(_course.getId());
      }
      
    }
    catch (PackageException pe)
    {
      _cxControl.logError(pe, "importer.standardalignments.error");  
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "importer.standardalignments.process.error");  
    }
    _cxControl.stop(ComponentEnum.StandardsAlignments);
  }


  /**
   * import CxComponent entries
   */
  private void importGenericPackageEntries()
  {
    // Every registered component is considered. A component is imported when the config includes
    // its resource type or its usage is ALWAYS.
    Collection<CxComponent> components = CxComponentFactory.getCxComponents();
    for (CxComponent component : components) {
      String resourceType = CxComponentUtil.getResourceType(component);
      boolean shouldIncludeResourceType = _cxConfig.shouldInclude(resourceType) || 
        component.getUsage() == CxComponent.Usage.ALWAYS;
      if (shouldIncludeResourceType) {
        // Each component gets its own timer under its name and a new import control tied to the
        // package, control and course id.
        ComponentImpl comp = new ComponentImpl(component.getName());
        _cxControl.start(comp);
        ImportControl importControl = new ImportControlImpl(_cxPackage, _cxControl, _course.getId());
        GenericPackageEntry entry;
        // Each entry has its own try, so a failing entry logs an error naming the component and
        // the next entry is still processed. An exception from getNextGenericPackageEntry itself
        // is not caught here and reaches execute's catch.
        while ((entry = _cxPackage.getNextGenericPackageEntry(resourceType)) != null) {
          try {
            component.doImport(entry, importControl);
          } catch (Exception e) {
            _cxControl.logError(e, "importer.extensionprovided.process.error", component.getName());
          }
        }
        _cxControl.stop(comp);
      }
    }
  }


  /**
   * The config given to the constructor. Steps read its operation and include flags, and execute
   * writes the content system directory back into it.
   */
  CxConfig    _cxConfig       = null;
  CxControl   _cxControl      = null;
  /**
   * Null until execute opens the package. The finally block tests it to decide whether any cleanup
   * runs.
   */
  CxPackage   _cxPackage      = null;
  CxPackageProps _cxPackageProps = null;
  /**
   * Set by processCourse and replaced by every reloadCourse. Every step reads its id, and the
   * cartridge step persists it.
   */
  Course      _course         = null;
  /**
   * True only when processCourse persisted a new course. Read by the course settings, cartridge
   * and cleanup steps.
   */
  boolean     _bCreatedNewCourse = false;
  BbResourceBundle _bundle    = null;

  /**
   * Filled by importCourseTocs with content-type TOC entries and read by importContent in the same
   * order.
   */
  ArrayList<PackageEntry> _contentTocEntries = new ArrayList<PackageEntry>();
  
  /**
   * Stored procedure call with a single input parameter, the course's primary key.
   */
  private static class PurgeCorruptAsmtQuery extends StoredProcedureQuery {
    
    private Id _courseId = null;
    
    public PurgeCorruptAsmtQuery(Id courseId) {
      // The procedure name is passed to the base query, and the parameter name below binds the
      // course id.
      super("purge_corrupt_asmt_assignment");
      _courseId = courseId;
      // Registers the input parameter by name so marshallParams can look up its position.
      addInputParameter("crsmain_pk1");
    }
    
    protected void marshallParams(CallableStatement stmt) throws SQLException {
      // Binds the course id at the position registered for the named parameter.
      Bb5Util.setId(stmt, getColumnPosition("crsmain_pk1"), _courseId);
    }
  }

}
