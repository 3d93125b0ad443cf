/*
 * Drives a one-way course export or archive. It loads the course, then calls a fixed sequence of
 * per-area steps; each step loads records through a persistence loader or DAO and hands them to an
 * export module that writes into one shared CxPackage. Every step uses the same CxControl for the
 * database connection, logging and per-component timing. Most steps first ask CxConfig whether
 * their area is included or whether the operation is ARCHIVE. processCourse must run first because
 * it stores the course that every later step reads, and exportCourseTocs must run before
 * exportContent because it fills the TOC entry list that exportContent walks. A failure inside an
 * area step is logged and the run moves on, while a failure loading the course or attaching
 * cartridge info ends the sequence; the finally block then cleans up the package and control
 * before the status is returned.
 */
package blackboard.apps.cx;

import blackboard.apps.cx.component.impl.CxComponentUtil;
import blackboard.apps.cx.component.impl.ExportControlImpl;
import blackboard.apps.cx.event.ComponentEnum;
import blackboard.apps.cx.event.ComponentImpl;
import blackboard.apps.cx.module.AnnouncementExModule;
import blackboard.apps.cx.module.AsiObjectExModule;
import blackboard.apps.cx.module.AssessmentAttemptsExModule;
import blackboard.apps.cx.module.AssessmentCreationSettingsExModule;
import blackboard.apps.cx.module.AttemptFileExModule;
import blackboard.apps.cx.module.AvailGroupToolExModule;
import blackboard.apps.cx.module.AvailabilityRuleExModule;
import blackboard.apps.cx.module.BlogExModule;
import blackboard.apps.cx.module.CalendarEntryExModule;
import blackboard.apps.cx.module.CategoryExModule;
import blackboard.apps.cx.module.CollabSessionExModule;
import blackboard.apps.cx.module.ConferenceExModule;
import blackboard.apps.cx.module.ContentExModule;
import blackboard.apps.cx.module.ContentHandlerExModule;
import blackboard.apps.cx.module.ContentStatusExModule;
import blackboard.apps.cx.module.CourseApplicationSettingsExModule;
import blackboard.apps.cx.module.CourseAssessmentExModule;
import blackboard.apps.cx.module.CourseMembershipExModule;
import blackboard.apps.cx.module.CourseModulePageExModule;
import blackboard.apps.cx.module.CourseNavigationSettingsExModule;
import blackboard.apps.cx.module.CourseRubricAssociationExModule;
import blackboard.apps.cx.module.CourseSettingExModule;
import blackboard.apps.cx.module.CourseTocExModule;
import blackboard.apps.cx.module.CourseUploadExModule;
import blackboard.apps.cx.module.DiscussionBoardExModule;
import blackboard.apps.cx.module.GradebookExModule;
import blackboard.apps.cx.module.GroupAttemptFileExModule;
import blackboard.apps.cx.module.GroupContentExModule;
import blackboard.apps.cx.module.GroupExModule;
import blackboard.apps.cx.module.GroupMembershipExModule;
import blackboard.apps.cx.module.GroupUploadExModule;
import blackboard.apps.cx.module.ItemCategoryExModule;
import blackboard.apps.cx.module.LearnRubricsExModule;
import blackboard.apps.cx.module.LinkExModule;
import blackboard.apps.cx.module.NotificationRuleExModule;
import blackboard.apps.cx.module.NotificationStatusExModule;
import blackboard.apps.cx.module.StaffInfoExModule;
import blackboard.apps.cx.module.StandardAlignmentExModule;
import blackboard.apps.cx.module.StandardSubDocumentAssociationExModule;
import blackboard.apps.cx.module.TaskExModule;
import blackboard.apps.cx.module.TaskProgressExModule;
import blackboard.apps.cx.module.TrackingEventExModule;
import blackboard.apps.cx.module.UserExModule;
import blackboard.apps.cx.module.UserForumSettingsExModule;
import blackboard.apps.cx.module.UserMsgStateExModule;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.StatusReport;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionDbLoader;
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
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.CourseToc;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.assessment.AssessmentCreationSettingsDbLoader;
import blackboard.persist.assessment.CourseAssessmentDbLoader;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.category.CategoryDbLoader;
import blackboard.persist.category.ItemCategoryDbLoader;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.content.CourseUploadDbLoader;
import blackboard.persist.content.GroupUploadDbLoader;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.ResultSetDataList;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.qti.asi.AsiObjectDbLoader;
import blackboard.persist.qti.results.ResultObjectDbLoader;
import blackboard.persist.rubric.CourseRubricAssociationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.task.TaskDbLoader;
import blackboard.persist.task.TaskProgressDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.cx.component.CxComponent;
import blackboard.platform.cx.component.CxComponentFactory;
import blackboard.platform.cx.component.ExportControl;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptFileDAO;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Container class for all the Exporter modules within the codebase.  This class
 * is responsible for validating that the information necessary to perform an
 * export is available, and then runs the export modules in order.
 */
public class Exporter
{
    //  Member variables.
    CxConfig _cxConfig = null;
    /**
     * Shared by every step and module. It supplies the connection and the persistence manager,
     * records start and stop timings per component, receives every logged error and warning, and
     * yields the status that execute returns.
     */
    CxControl _cxControl = null;
    /**
     * Created at the start of execute, and every module writes into it. It stays null if its
     * constructor throws, which is why the finally block in execute checks it before calling
     * cleanup.
     */
    CxPackage _cxPackage = null;
    /**
     * Set by processCourse and read through getId or getCourseId by nearly every later step, so no
     * area step may run before processCourse has succeeded.
     */
    Course _course = null;
    BbPersistenceManager _bbPm = null;
    /**
     * Filled only by exportCourseTocs, with the non-null entries of CONTENT and CONTENT_ITEM TOCs
     * in load order. exportContent walks this list and returns at once when it is empty, so
     * content is exported only if the TOC step ran first.
     */
    ArrayList<PackageEntry> _contentTocEntries = new ArrayList<PackageEntry>();
    BbResourceBundle _bundle = null;

    /**
     * <p/>
     * Constructor, accepts a CxConfig object to initialize the Exporter object.
     *
     * @param cxConfig <code>CxConfig</code> object.
     * @throws CxException if the configured operation is incoming.
     */
    protected Exporter(CxConfig cxConfig) throws CxException
    {
        // Fetched before anything else because the rejection message just below already needs it;
        // it also supplies the message of every CxException thrown later in this class.
        _bundle = CxUtil.getBundle();
        // Only outgoing operations are accepted; an incoming one fails here, before any control or
        // connection is created.
        if (cxConfig.getOperation().isIncoming())
            throw new CxException(_bundle.getString("exporter.invalid.cxconfig"));
        _cxConfig = cxConfig;
        // The control is built from the config and owns the persistence manager, so _bbPm is taken
        // from it right after construction and shared by the loader lookups below.
        _cxControl = new CxControl(_cxConfig);
        _bbPm = _cxControl.getDbPm();
    }


    /**
     * <p/>
     * Main entry point for the Exporter class.
     */
    public CxControl.Status execute()
    {
        // Total timing opens before anything else and is stopped last in the finally block, so it
        // spans every step as well as the cleanup phase.
        _cxControl.start(ComponentEnum.Total);
        try
        {
            // The package is created inside the try, so a failure here is logged as fatal like any
            // other failure and the cleanup below still runs with _cxPackage left null.
            _cxPackage = new CxPackage(_cxControl);
            processCourse();                //  Only Course is mandatory.
            // processCourse and dealWithCartridgeCase throw instead of logging, so a failure in
            // either jumps to the catch below and skips every later step; the area steps after
            // them catch their own exceptions.
            dealWithCartridgeCase();
            exportCourseSettings();
            exportSubDocAssociations();
            exportCourseFiles();
            exportCourseApplicationSettings();
            exportCourseNavigationSettings();
            // Must stay ahead of exportContent, which reads the TOC entries this step collects
            // into _contentTocEntries.
            exportCourseTocs();
            exportContentHandlers();
            exportUsers();
            exportCourseMemberships();
            exportCourseUploads();
            exportCourseModulePages();
            exportGroups();
            exportGroupMemberships();
            exportGroupUploads();
            exportAvailGroupTools();
            exportBlogs();
            exportCategories();
            exportAsiObjects();
            exportItemCategories();
            exportAssessmentCreationSettings();
            exportAnnouncements();
            exportCalendarEntries();
            exportTasks();
            exportDiscussionBoards();
            exportUserForumSettings();
            exportUserMsgState();
            exportStaffInformation();
            // Runs after the TOC step, which supplies its parents. It also exports the group
            // assignments of each group content item it meets, inside its own timing.
            exportContent();
            exportAssessmentAttempts();
            exportLearnRubrics();
            exportGradebook();
            exportNotificationRules();
            exportNotificationStatus();
            exportAttemptFiles();
            exportGroupAttemptFiles();
            exportCourseAssessments();
            exportCollabSessions();
            exportLinks();
            exportCourseStatistics();
            exportContentStatus();
            exportAvailabilityRules();
            // Reads the proxy tools held in the shared state at this moment, so only tools
            // recorded there by earlier steps end up in the package.
            exportProxyTools();
            exportStandardsAlignments();
            // Needs both the rubric and the gradebook areas, and sits after both of those steps in
            // the sequence.
            exportLearnRubricAssociations();
            // Extension components run after every built-in area step and before the three
            // file-copy steps.
            exportGenericPackageEntries();
            copyGlossaryFiles();
            copyMessagingFiles();
            copyPpgFiles();
        }
        catch (Throwable t)
        {
            // Any Throwable ends the sequence here and is logged as fatal with its localized
            // message. This includes Errors, which the per-step catch blocks do not handle because
            // they only catch Exception.
            _cxControl.logFatal(t, "exporter.ctx.error",t.getLocalizedMessage());
        }
        finally
        {
            // Cleanup gets its own timing, nested inside Total, and runs whether the steps
            // succeeded or not.
            _cxControl.start(ComponentEnum.Cleanup);
            if (_cxPackage != null)
            {
                try
                {
                    // A failing package cleanup is logged as fatal, both as a raw message and as
                    // an exception, but it does not stop the status report or the control cleanup
                    // below.
                    _cxPackage.cleanup();
                }
                catch (Exception e)
                {
                    _cxControl.logRaw(CxControl.LogLevel.Fatal, e.getLocalizedMessage());
                    _cxControl.logException(e);
                }
            }
            // The status report is obtained for this control and logged before the control is
            // cleaned up.
            StatusReport.getInstance(_cxControl).log();
            _cxControl.cleanup();
            _cxControl.stop(ComponentEnum.Cleanup);
            _cxControl.stop(ComponentEnum.Total);
        }


        // Returned after the finally block has run, so the status also reflects any fatal error
        // logged in the catch or during cleanup.
        return _cxControl.getStatus();
    }

    /**
     * <p/>
     * Loads the course being exported.
     *
     * @throws CxException if the course cannot be loaded from the db.
     */
    private void processCourse() throws CxException
    {
        try
        {
            // Looks the course up by the course id string held in the config, not by primary key,
            // on the control's connection.
            CourseDbLoader loader = (CourseDbLoader) _cxControl.getDbPm().getLoader("CourseDbLoader");
            _course = loader.loadByCourseId(_cxConfig.getCourseId(), _cxControl.getConnection(), true);
            // The loaded course's own id is passed back to the config through updateCourseIdCase.
            // The Course object is stored there too, so later code that reads the config sees the
            // database record.
            _cxConfig.updateCourseIdCase(_course.getCourseId());
            _cxConfig.setCourse(_course);
            // The course's content-system home directory is resolved once here and kept in the
            // config; exportCourseFiles later passes it to the archiver as the source of the
            // course files.
            String homeDir = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(_course);
            _cxConfig.setHomeDir(homeDir);
        }
        catch (KeyNotFoundException knfe)
        {
            // Caught before PersistenceException so that a missing course gets its own message.
            // Both cases become a CxException, which execute logs as fatal before skipping every
            // remaining step.
            throw new CxException(_bundle.getString("exporter.course.notfound"), knfe);
        }
        catch (PersistenceException pe)
        {
            throw new CxException(_bundle.getString("exporter.course.novalidate"), pe);
        }
    }

    
    /**
     * If the course is from cartridge-import and this is an archive,
     * add the cartridge info to the package.
     */
    private void dealWithCartridgeCase() 
            throws CxException 
    {
        try
        {
            // Cartridge info is attached only when the course has a cartridge and the operation is
            // ARCHIVE. Any exception here is wrapped in CxException, so unlike the area steps a
            // failure stops the rest of the export.
            if (_course.getCartridge() != null 
                    && _cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE)
                _cxPackage.setCartridgeInfo(_course.getCartridge());
        }
        catch (Exception e)
        {
            throw new CxException(_bundle.getString("exporter.cartridgeinfo.error"), e);
        }
    }
    /**
     * <p/>
     * Exports course settings.
     */
    private void exportCourseSettings()
    {
        // Course settings, application settings, navigation settings, content handlers and
        // standards sub-document associations all use the COURSESETTING gate.
        if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
            return;

        // Timing starts only after the gate, so a skipped area records nothing. Every area step
        // below follows the same pattern: gate, start, try, then log and stop.
        _cxControl.start(ComponentEnum.CourseSetting);

        try
        {
            CourseDbLoader loader = (CourseDbLoader) _cxControl.getDbPm().getLoader("CourseDbLoader");
            // Loads the course again by primary key instead of reusing _course, and hands that
            // freshly loaded instance to the module.
            Course course = loader.loadById(_course.getId(), _cxControl.getConnection(), true);
            CourseSettingExModule module = new CourseSettingExModule(_cxPackage, _cxControl);
            module.doExport(course);
        }
        catch (PersistenceException pe)
        {
            // Persistence failures and other failures are logged under separate message keys.
            // Either way this step ends, stop below still runs, and execute continues with the
            // next step.
            _cxControl.logError(pe, "exporter.coursesettings.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursesettings.process.error");
        }

        _cxControl.stop(ComponentEnum.CourseSetting);
    }

    /**
     * <p/>
     * Exports course application settings, both the explicit ones and the
     * available ones not explicitly set.
     */
    private void exportCourseApplicationSettings()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
            return;

        _cxControl.start(ComponentEnum.CourseAppSetting);

        try
        {
            CourseNavigationApplicationDbLoader loader = (CourseNavigationApplicationDbLoader)
                    _bbPm.getLoader("CourseNavigationApplicationDbLoader");
            // Two lists are loaded: applications that have explicit settings for this course, and
            // every application available to it.
            List<CourseNavigationApplication> list = loader.loadByCourseId(_course.getId(), _cxControl.getConnection());
            List<CourseNavigationApplication> availableList = loader.loadAvailableByCourseId(_course.getId(), _cxControl.getConnection());

            // Merges in each available application whose getApplication value matches no explicit
            // entry, so explicit entries win. Example: explicit {A, B} and available {A, B, C}
            // give A and B as stored, plus C as loaded from the available list.
            Iterator itr = availableList.iterator();
            while (itr.hasNext())
            {
                CourseNavigationApplication cna = (CourseNavigationApplication) itr.next();
                boolean found = false;
                Iterator itr2 = list.iterator();
                while (itr2.hasNext())
                {
                    CourseNavigationApplication explicit = (CourseNavigationApplication) itr2.next();
                    if (explicit.getApplication().equals(cna.getApplication()))
                    {
                        found = true;
                        break;
                    }
                }
                // The explicit list is extended in place, and later outer iterations also compare
                // against the entries added here, so an application that appears twice in the
                // available list is added only once.
                if (!found)
                    list.add(cna);
            }

            // The module is built only when the merged list has at least one entry.
            if (list.size() > 0)
            {
                CourseApplicationSettingsExModule module = new CourseApplicationSettingsExModule(_cxPackage, _cxControl, _course.getId());
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.courseapp.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.courseapp.process.error");
        }

        _cxControl.stop(ComponentEnum.CourseAppSetting);
    }

    /**
     * <p/>
     * Exports course navigation settings.
     */
    private void exportCourseNavigationSettings()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
            return;

        _cxControl.start(ComponentEnum.CourseNavSetting);

        try
        {
            CourseNavigationItemDbLoader loader =
                    (CourseNavigationItemDbLoader) _bbPm.getLoader("CourseNavigationItemDbLoader");
            // Only the navigation items stored for this course are exported; unlike the
            // application settings above, no available entries are merged in.
            List<CourseNavigationItem> list = loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                CourseNavigationSettingsExModule module = new CourseNavigationSettingsExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.coursenav.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursenav.process.error");
        }

        _cxControl.stop(ComponentEnum.CourseNavSetting);
    }

    /**
     * <p/>
     * Exports course tocs.
     * <code>PackageEntry</code> objects that point to <code>CourseToc</code>s of the type,
     * <code>CONTENT</code> or <code>CONTENT_ITEM</code> should be maintained for use by
     * exportContent().
     */
    private void exportCourseTocs()
    {
        // There is no area gate here, so TOCs are exported on every run and the TOC list used
        // later by exportContent is built every time.
        _cxControl.start(ComponentEnum.CourseToc);

        try
        {
            CourseTocDbLoader loader = (CourseTocDbLoader) _bbPm.getLoader("CourseTocDbLoader");
            List<CourseToc> list = loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            Iterator<CourseToc> itr = list.iterator();
            if (itr.hasNext())
            {
                CourseToc courseToc = null;
                PackageEntry entry = null;
                CourseTocExModule module = new CourseTocExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                {
                    courseToc = itr.next();
                    // doExport returns the package entry for the TOC. Entries that come back null
                    // are not kept; non-null entries of CONTENT or CONTENT_ITEM TOCs are kept in
                    // load order as parents for exportContent.
                    entry = module.doExport(courseToc);
                    if (entry != null &&
                            (courseToc.getTargetType() == CourseToc.Target.CONTENT || courseToc.getTargetType() == CourseToc.Target.CONTENT_ITEM))
                        _contentTocEntries.add(entry);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.coursetoc.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursetoc.process.error");
        }

        _cxControl.stop(ComponentEnum.CourseToc);
    }

    /**
     * <p/>
     * Exports course groups.
     */
    private void exportGroups()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.GROUP))
            return;

        _cxControl.start(ComponentEnum.Group);

        try
        {
            List<Group> list = GroupDAO.get().loadByCourseId(_course.getId(), true);

            if (list.size() > 0)
            {
                GroupExModule module = new GroupExModule(_cxPackage, _cxControl);
                // All groups are exported in one call before any group module pages.
                module.doExport(list);
                
                // Group module pages are exported here only when content is not being included.
                // User data goes with them only when the operation is ARCHIVE.
                if (!CxUtil.isContentBeingIncluded(_cxControl))
                {
                    boolean includeUserData = (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE);
                    List<CourseModulePage> gmps =
                            CourseModulePage.getForCourseGroups(
                                list, _course.getId(), includeUserData);
                    CourseModulePageExModule gmpModule =
                            new CourseModulePageExModule(_cxPackage, _cxControl);
                    gmpModule.doExport(gmps);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.groups.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groups.process.error");
        }

        _cxControl.stop(ComponentEnum.Group);
    }

    /**
     * Exports available group tools.
     */
    private void exportAvailGroupTools()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.GROUP))
            return;

        _cxControl.start(ComponentEnum.GroupTool);

        try
        {
            // This DAO signals persistence failure with the runtime PersistenceRuntimeException,
            // so that type is caught below instead of the checked PersistenceException.
            List<AvailableGroupTool> list = AvailableGroupToolDAO.get().loadByCourseId(_course.getId());

            if (list.size() > 0)
            {
                AvailGroupToolExModule module =
                    new AvailGroupToolExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceRuntimeException pe)
        {
            _cxControl.logError(pe, "exporter.groupapps.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupapps.process.error");
        }

        _cxControl.stop(ComponentEnum.GroupTool);
    }

    /**
     * Exports blogs and journals, skipping group ones whose tool is not
     * available to the group.
     */
    private void exportBlogs()
    {
        // The step runs if either blogs or journals are included; the two are loaded separately
        // below, so one can be exported without the other.
        if (!_cxConfig.shouldInclude(CxConfig.Area.BLOG) &&
            !_cxConfig.shouldInclude(CxConfig.Area.JOURNAL))
            return;

        _cxControl.start(ComponentEnum.BlogJournal);

        try
        {
            List<Blog> list = new ArrayList<Blog>();
            // archiveGroupBlogs is true only on ARCHIVE, and its negation is passed as the last
            // loader argument in both loads.
            boolean archiveGroupBlogs =
                (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE);

            // The two loads differ only in their third argument, false for the blog load and true
            // for the journal load. Their results are appended into one list that is exported in a
            // single pass.
            if (_cxConfig.shouldInclude(CxConfig.Area.BLOG))
                list.addAll(BlogDAO.get().loadByCourseId(_course.getId(), false, false, !archiveGroupBlogs));

            if (_cxConfig.shouldInclude(CxConfig.Area.JOURNAL))
                list.addAll(BlogDAO.get().loadByCourseId(_course.getId(), false, true, !archiveGroupBlogs));

            if (list.size() > 0)
            {
                Iterator<Blog> itr = list.iterator();
                if (itr.hasNext())
                {
                    BlogExModule module = new BlogExModule(_cxPackage, _cxControl);
                    Blog blog;
                    // One handle is chosen for the whole list: blogs whenever BLOG is included,
                    // otherwise journal. With both areas on, group journals are therefore also
                    // checked against the blogs handle.
                    String applicationHandle = _cxConfig.shouldInclude(CxConfig.Area.BLOG)
                            ? "blogs" : "journal";
                    AvailableGroupToolDAO availToolDAO = AvailableGroupToolDAO.get();

                    while (itr.hasNext())
                    {
                        blog = itr.next();

                        // Course-level entries have no valid group id and are always exported; a
                        // group entry is skipped when its tool is not available to its group.
                        // Example: a group blog whose group lacks the tool is dropped, while a
                        // course blog in the same list is kept.
                        if (Id.isValidPkId(blog.getGroupId()) &&
                                !availToolDAO.isAvailableToGroup(blog.getGroupId(), applicationHandle))
                            continue;
                        
                        module.doExport(blog);
                    }
                }
            }
        }
        catch (PersistenceRuntimeException pe)
        {
            _cxControl.logError(pe, "exporter.groupattempt.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupattempt.process.error");
        }

        _cxControl.stop(ComponentEnum.BlogJournal);
    }

    /**
     * <p/>
     * Exports notification rules.
     */
    private void exportNotificationRules()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.NOTIFICATION_RULE))
            return;

        _cxControl.start(ComponentEnum.NotificationRule);

        try
        {
            NotificationRuleDbLoader loader = (NotificationRuleDbLoader) _bbPm.getLoader("NotificationRuleDbLoader");
            // All notification rules of the course are exported in one batch, and only when at
            // least one exists.
            List<NotificationRule> list = loader.loadByCourseId(_course.getId(),
                _cxControl.getConnection());

            if (list.size() > 0)
            {
                NotificationRuleExModule module = new NotificationRuleExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.notificationrule.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.notificationrule.process.error");
        }

        _cxControl.stop(ComponentEnum.NotificationRule);
    }

    /**
     * <p/>
     * Exports notification statuses - requires archived status.
     */
    private void exportNotificationStatus()
    {
        // Gated only on the operation: statuses are exported on ARCHIVE whatever the area
        // selection.
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.NotificationStatus);

        try
        {
            CourseMembershipRuleStatusDbLoader loader
                = (CourseMembershipRuleStatusDbLoader) _bbPm.getLoader("CourseMembershipRuleStatusDbLoader");

            List<CourseMembershipRuleStatus> list
                    = loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                NotificationStatusExModule module = new NotificationStatusExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }

        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.notificationstatus.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.notificationstatus.process.error");
        }

        _cxControl.stop(ComponentEnum.NotificationStatus);
    }

    /**
     * <p/>
     * Exports users info - requires archived status.
     */
    private void exportUsers()
    {
        // Like the course membership, upload, group membership and group upload steps, this
        // returns at once unless the operation is ARCHIVE, regardless of area selection.
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.User);

        try
        {
            UserDbLoader loader = (UserDbLoader) _bbPm.getLoader("UserDbLoader");
            List<User> list = loader.loadByCourseId(_course.getId(),
                _cxControl.getConnection(), true);

            if (list.size() > 0)
            {
                UserExModule module = new UserExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.users.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.users.process.error");
        }


        _cxControl.stop(ComponentEnum.User);
    }

    /**
     * <p/>
     * Exports user course membership info - requires archived status.
     */
    private void exportCourseMemberships()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.CourseMembership);

        try
        {
            CourseMembershipDbLoader loader = (CourseMembershipDbLoader)
                    _bbPm.getLoader("CourseMembershipDbLoader");

            // Memberships are exported in one batch; users were exported by the previous step in
            // execute.
            List<CourseMembership> list =
                    loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                CourseMembershipExModule module = new CourseMembershipExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.coursemem.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursemem.process.error");
        }


        _cxControl.stop(ComponentEnum.CourseMembership);
    }

    /**
     * <p/>
     * Exports course uploads - requires archived status.
     */
    private void exportCourseUploads()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.CourseUpload);

        try
        {
            CourseUploadDbLoader loader = (CourseUploadDbLoader)
                    _bbPm.getLoader("CourseUploadDbLoader");

            List<CourseUpload> list =
                    loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            // Upload records are exported only when the list is non-empty.
            if (!list.isEmpty())
            {
                CourseUploadExModule module = new CourseUploadExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.courseupload.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.courseupload.process.error");
        }

        _cxControl.stop(ComponentEnum.CourseUpload);
    }

    /**
     * <p/>
     * Exports user group membership info - requires archived status.
     */
    private void exportGroupMemberships()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.GroupMembership);

        try
        {
            GroupMembershipDbLoader loader = (GroupMembershipDbLoader)
                    _bbPm.getLoader("GroupMembershipDbLoader");

            // Group memberships are loaded per course, not per group, and exported in one batch
            // after the groups step.
            List<GroupMembership> list =
                    loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                GroupMembershipExModule module = new GroupMembershipExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.groupmem.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupmem.process.error");
        }


        _cxControl.stop(ComponentEnum.GroupMembership);
    }

    /**
     * <p/>
     * Exports group uploads - requires archived status.
     */
    private void exportGroupUploads()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.GroupUpload);

        try
        {
            GroupUploadDbLoader loader = (GroupUploadDbLoader)
                    _bbPm.getLoader("GroupUploadDbLoader");

            // Group uploads are loaded per course and exported in one batch.
            List<GroupUpload> list =
                    loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            if (!list.isEmpty())
            {
                GroupUploadExModule module = new GroupUploadExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.groupupload.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupupload.process.error");
        }

        _cxControl.stop(ComponentEnum.GroupUpload);
    }

    /**
     * <p/>
     * Exports assessment categories.
     */
    private void exportCategories()
    {
        // The assessment-related steps (categories, ASI objects, item categories and creation
        // settings) each run when any of POOL, TEST or SURVEY is included.
        if (!_cxConfig.shouldInclude(CxConfig.Area.POOL) &&
                !_cxConfig.shouldInclude(CxConfig.Area.TEST) &&
                !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
            return;

        _cxControl.start(ComponentEnum.Category);
        try
        {
            CategoryDbLoader loader = (CategoryDbLoader)
                    _bbPm.getLoader("CategoryDbLoader");

            List<Category> categories =
                    loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            // Also tolerates a null list from the loader, treating it like an empty one.
            if (categories != null && categories.size() > 0)
            {
                CategoryExModule module = new CategoryExModule(_cxPackage, _cxControl);
                module.doExport(categories);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.categories.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.categories.process.error");
        }

        _cxControl.stop(ComponentEnum.Category);
    }

    /**
     * <p/>
     * Exports asi objects (tests, surveys, question pools).
     */
    private void exportAsiObjects()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.POOL) &&
                !_cxConfig.shouldInclude(CxConfig.Area.TEST) &&
                !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
            return;

        _cxControl.start(ComponentEnum.AsiObject);
        try
        {
            // Assessments are gathered in pool, test, survey order, and each type is loaded only
            // if its area is on. The null argument is passed to the loader unchanged.
            List<Assessment> list = new ArrayList<Assessment>();
            AsiObjectDbLoader loader = (AsiObjectDbLoader) _bbPm.getLoader("AsiObjectDbLoader");

            if (_cxConfig.shouldInclude(CxConfig.Area.POOL))
                list.addAll(loader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.POOL, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.TEST))
                list.addAll(loader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.TEST, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
                list.addAll(loader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.SURVEY, null, _cxControl.getConnection()));

            Iterator<Assessment> itr = list.iterator();
            if (itr.hasNext())
            {
                // One module instance exports every assessment in turn, one doExport call per
                // assessment.
                AsiObjectExModule module = new AsiObjectExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.asi.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.asi.process.error");
        }
        _cxControl.stop(ComponentEnum.AsiObject);
    }

    /**
     * <p/>
     * Exports itemCategories.
     */
    private void exportItemCategories()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.POOL) &&
            !_cxConfig.shouldInclude(CxConfig.Area.TEST) &&
            !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
            return;

        _cxControl.start(ComponentEnum.ItemCategory);
        try
        {
            // Reloads the same assessment lists as exportAsiObjects instead of sharing them, so
            // this step works on its own data even if that step was skipped or failed.
            List<Assessment> list = new ArrayList<Assessment>();
            AsiObjectDbLoader asiLoader = (AsiObjectDbLoader) _bbPm.getLoader("AsiObjectDbLoader");

            if (_cxConfig.shouldInclude(CxConfig.Area.POOL))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.POOL, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.TEST))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.TEST, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.SURVEY, null, _cxControl.getConnection()));

            Iterator<Assessment> itr = list.iterator();
            if (itr.hasNext())
            {
                ItemCategoryDbLoader loader = (ItemCategoryDbLoader)
                        _bbPm.getLoader("ItemCategoryDbLoader");
                List<ItemCategory> itemCategories = new ArrayList<ItemCategory>();
                Assessment assessment;

                while (itr.hasNext())
                {
                    assessment = itr.next();

                    // The wrapper's assessment type picks the config area; any type other than
                    // POOL or TEST counts as SURVEY.
                    CxConfig.Area area = null;
                    AsiObject wrapper = assessment.getAsiWrapper();
                    AsiMetadata.BbmdAssessmentType asmtType =
                        wrapper.getMetadata().getBbmdAssessmentType();
                    if (asmtType == AsiMetadata.BbmdAssessmentType.POOL)
                        area = CxConfig.Area.POOL;
                    else if (asmtType == AsiMetadata.BbmdAssessmentType.TEST)
                        area = CxConfig.Area.TEST;
                    else
                        area = CxConfig.Area.SURVEY;

                    // A second check, with the area together with the wrapper's external id, so
                    // inclusion can differ for single assessments within an included area.
                    if (_cxControl.getCxConfig().shouldInclude(area, wrapper.getId().toExternalString()))
                    {
                        // Integer.MAX_VALUE as the depth loads every descendant of the assessment
                        // wrapper. Only objects whose ASI type is ITEM contribute categories,
                        // which are looked up by their question id.
                        List<AsiObject> asiObjects = asiLoader.loadAsiObjectsByAncestorIdToDepth(wrapper.getId(), Integer.MAX_VALUE, _cxControl.getConnection());
                        Iterator<AsiObject> asiObjectItr = asiObjects.iterator();
                        while (asiObjectItr.hasNext())
                        {
                            AsiObject asiObject = asiObjectItr.next();
                            if (asiObject.getMetadata().getBbmdAsiType() == AsiMetadata.BbmdAsiType.ITEM)
                                itemCategories.addAll(loader.loadByQuestionId(asiObject.getId()));
                        }
                    }
                }

                // Categories from every included assessment are collected first and handed to the
                // module in a single call.
                if (itemCategories.size() > 0)
                {
                    ItemCategoryExModule module = new ItemCategoryExModule(_cxPackage, _cxControl);
                    module.doExport(itemCategories);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.itemcategories.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.itemcategories.process.error");
        }
        _cxControl.stop(ComponentEnum.ItemCategory);
    }

    /**
     * <p/>
     * Exports asi assessment creation settings.
     */
    private void exportAssessmentCreationSettings()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.POOL) &&
                !_cxConfig.shouldInclude(CxConfig.Area.TEST) &&
                !_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
            return;

        _cxControl.start(ComponentEnum.AsmtCreationSetting);
        try
        {
            List<Assessment> list = new ArrayList<Assessment>();
            AsiObjectDbLoader asiLoader = (AsiObjectDbLoader) _bbPm.getLoader("AsiObjectDbLoader");
            if (_cxConfig.shouldInclude(CxConfig.Area.POOL))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.POOL, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.TEST))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.TEST, null, _cxControl.getConnection()));
            if (_cxConfig.shouldInclude(CxConfig.Area.SURVEY))
                list.addAll(asiLoader.loadAssessmentsByCourseIdAndType(_course.getId(),
                        AsiMetadata.BbmdAssessmentType.SURVEY, null, _cxControl.getConnection()));

            Iterator<Assessment> itr = list.iterator();
            if (itr.hasNext())
            {
                AssessmentCreationSettingsDbLoader acsLoader = (AssessmentCreationSettingsDbLoader)
                        _bbPm.getLoader("AssessmentCreationSettingsDbLoader");
                List<AssessmentCreationSettings> creationSettings = new ArrayList<AssessmentCreationSettings>();
                Assessment assessment;
                while (itr.hasNext())
                {
                    assessment = itr.next();

                    CxConfig.Area area = null;
                    AsiObject wrapper = assessment.getAsiWrapper();
                    // The wrapper id is used both for the per-assessment inclusion check and as
                    // the key of the creation-settings lookup.
                    Id wrapperId = wrapper.getId();
                    AsiMetadata.BbmdAssessmentType asmtType =
                            wrapper.getMetadata().getBbmdAssessmentType();
                    if (asmtType == AsiMetadata.BbmdAssessmentType.POOL)
                        area = CxConfig.Area.POOL;
                    else if (asmtType == AsiMetadata.BbmdAssessmentType.TEST)
                        area = CxConfig.Area.TEST;
                    else
                        area = CxConfig.Area.SURVEY;

                    if (_cxControl.getCxConfig().shouldInclude(area, wrapperId.toExternalString()))
                    {
                        try
                        {
                            creationSettings.add(acsLoader.loadByQtiAssessmentId(wrapperId));
                        }
                        catch (KeyNotFoundException knfe)
                        {
                            //  No creation settings for this assessment; skip it.
                        }
                    }
                }

                // Only assessments that have stored settings contribute; if none do, no module is
                // created.
                if (creationSettings.size() > 0)
                {
                    AssessmentCreationSettingsExModule module = new AssessmentCreationSettingsExModule(_cxPackage, _cxControl);
                    module.doExport(creationSettings);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.assessmentcreationsettings.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.assessmentcreationsettings.process.error");
        }
        _cxControl.stop(ComponentEnum.AsmtCreationSetting);
    }

    /**
     * <p/>
     * Exports announcements.
     */
    private void exportAnnouncements()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.ANNOUNCEMENT))
            return;

        _cxControl.start(ComponentEnum.Announcement);
        try
        {
            AnnouncementDbLoader loader = (AnnouncementDbLoader)
                    _bbPm.getLoader("AnnouncementDbLoader");
            List<Announcement> list = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());

            Iterator<Announcement> itr = list.iterator();
            if (itr.hasNext())
            {
                // Each announcement goes through its own doExport call, unlike the batch-based
                // modules.
                AnnouncementExModule module = new AnnouncementExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.announcements.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.announcements.process.error");
        }
        _cxControl.stop(ComponentEnum.Announcement);
    }

    /**
     * <p/>
     * Exports availability rules
     */
    private void exportAvailabilityRules()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.AVAILABILITY_RULE))
            return;

        _cxControl.start(ComponentEnum.AvailabilityRule);
        try
        {
            AvailabilityRuleDbLoader loader = (AvailabilityRuleDbLoader)
                    _bbPm.getLoader("AvailabilityRuleDbLoader");
            // Availability rules are loaded by course, and the true flag is passed to the loader
            // unchanged.
            List<AvailabilityRule> list = loader.loadByCourseId(
                    _course.getId(), true, _cxControl.getConnection());

            Iterator<AvailabilityRule> itr = list.iterator();
            if (itr.hasNext())
            {
                AvailabilityRuleExModule module
                        = new AvailabilityRuleExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.avlrule.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.avlrule.process.error");
        }
        _cxControl.stop(ComponentEnum.AvailabilityRule);
    }

    /**
     * <p/>
     * Exports calendar entries.
     */
    private void exportCalendarEntries()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.CALENDAR))
            return;

        _cxControl.start(ComponentEnum.Calendar);
        try
        {
            CalendarEntryDbLoader loader = (CalendarEntryDbLoader)
                    _bbPm.getLoader("CalendarEntryDbLoader");
            List<CalendarEntry> list = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());
            Iterator<CalendarEntry> itr = list.iterator();
            if (itr.hasNext())
            {
                CalendarEntryExModule module = new CalendarEntryExModule(_cxPackage, _cxControl);
                // One module instance exports every calendar entry, one call per entry.
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.calendar.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.calendar.process.error");
        }
        _cxControl.stop(ComponentEnum.Calendar);
    }

    /**
     * <p/>
     * Exports tasks, and task progress when archiving.
     */
    private void exportTasks()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.TASK))
            return;

        _cxControl.start(ComponentEnum.Task);
        try
        {
            TaskDbLoader loader = (TaskDbLoader)
                    _bbPm.getLoader("TaskDbLoader");
            List<Task> tList = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());
            // Group tasks come from the default TaskDbLoader instance rather than the manager's
            // loader. They are appended to the course task list only when GROUP is included.
            if (_cxConfig.shouldInclude(CxConfig.Area.GROUP))
                tList.addAll(TaskDbLoader.Default.getInstance().
                    loadGroupTasksByCourseId(_course.getId()));

            Iterator<Task> itr = tList.iterator();
            if (itr.hasNext())
            {
                TaskExModule module = new TaskExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }

            // Progress records are archive-only. They share this try block with the tasks, so a
            // failure while exporting tasks also skips the progress.
            if (_cxConfig.getOperation() == CxConfig.Operation.ARCHIVE)
            {
                TaskProgressDbLoader tpLoader = (TaskProgressDbLoader)
                    _bbPm.getLoader("TaskProgressDbLoader");
                List<TaskProgress> tpList = tpLoader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());
                if (tpList.size() > 0)
                {
                    TaskProgressExModule module = new TaskProgressExModule(_cxPackage, _cxControl);
                    module.doExport(tpList);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.tasks.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.tasks.process.error");
        }
        _cxControl.stop(ComponentEnum.Task);
    }

    /**
     * <p/>
     * Exports all discussion boards, forums.
     */
    private void exportDiscussionBoards()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.DISCUSSION))
            return;

        _cxControl.start(ComponentEnum.DiscussionBoard);
        try
        {
            ConferenceDbLoader cLoader = (ConferenceDbLoader)
                    _bbPm.getLoader("ConferenceDbLoader");
            List<Conference> cList = null;
            // With GROUP included, every conference of the course is loaded. Otherwise only the
            // single conference from loadByCourseId is used, wrapped in a list so both paths feed
            // the same code.
            if (_cxConfig.shouldInclude(CxConfig.Area.GROUP))
                cList = cLoader.loadAllByCourseId(_course.getId(), _cxControl.getConnection());
            else
            {
                cList = new ArrayList<Conference>();
                cList.add(cLoader.loadByCourseId(_course.getId(), _cxControl.getConnection()));
            }
            // Conference ids are collected before export and later used to gather the forums of
            // every selected conference into one list.
            List<Id> confIdList = CxUtil.buildIdList((List) cList);

            ConferenceExModule cModule = new ConferenceExModule(_cxPackage, _cxControl);
            // Conferences are exported before any of their forums.
            cModule.doExport(cList);

            ForumDbLoader fLoader = (ForumDbLoader)_bbPm.getLoader("ForumDbLoader");
            List<Forum> fList = new ArrayList<Forum>();

            DiscussionBoardExModule module = null;
            Forum theForum;
            Iterator<Id> confItr = confIdList.iterator();
            while (confItr.hasNext())
                fList.addAll(fLoader.loadByConferenceId(confItr.next(), _cxControl.getConnection()));

            Iterator<Forum> forumItr = fList.iterator();
            if (forumItr.hasNext())
            {
                module = new DiscussionBoardExModule(_cxPackage, _cxControl);
                while (forumItr.hasNext())
                {
                    theForum = forumItr.next();
                    // Each forum is exported by its own call on the shared module.
                    module.doExport(theForum);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.dboard.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.dboard.process.error");
        }
        _cxControl.stop(ComponentEnum.DiscussionBoard);
    }

    /**
     * <br></br>
     * Exports all user message states from discussion boards, forums - requires archive.
     */
    private void exportUserMsgState()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.DISCUSSION))
            return;

        // User message states need both the DISCUSSION area and the ARCHIVE operation.
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.UserMessageState);
        try
        {
            UserMsgStateDbLoader umsLoader = (UserMsgStateDbLoader)
                    _bbPm.getLoader("UserMsgStateDbLoader");

            List<UserMsgState> userMsgState = null;
            DataList list;

            // loadAllByCourseId is used when GROUP is included and loadByCourseId otherwise,
            // mirroring the conference choice in exportDiscussionBoards.
            if (_cxConfig.shouldInclude(CxConfig.Area.GROUP))
                list = umsLoader.loadAllByCourseId(_course.getId(), _cxControl.getConnection());
            else
                list = umsLoader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            try
            {
                // The DataList is cast to List only to test its size, and is handed to the module
                // unchanged.
                if (((List) list).size() > 0)
                {
                    UserMsgStateExModule module = new UserMsgStateExModule(_cxPackage, _cxControl);
                    module.doExport(list);
                }
            }
            finally {
                // The list is closed as a ResultSetDataList in the finally block, so it is
                // released even when the export throws.
                if (list != null)
                    ((ResultSetDataList)list).close();
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.dboard.umstate.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.dboard.umsate.process.error");
        }
        _cxControl.stop(ComponentEnum.UserMessageState);
    }

    /**
     * <p/>
     * Exports all user forum settings from discussion boards, forums - requires archive.
     */
    private void exportUserForumSettings()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.DISCUSSION))
            return;

        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.UserForumSetting);
        try
        {
            ConferenceDbLoader cLoader = (ConferenceDbLoader)
                    _bbPm.getLoader("ConferenceDbLoader");
            List<Conference> cList = null;
            if (_cxConfig.shouldInclude(CxConfig.Area.GROUP))
                cList = cLoader.loadAllByCourseId(_course.getId(), _cxControl.getConnection());
            else
            {
                cList = new ArrayList<Conference>();
                cList.add(cLoader.loadByCourseId(_course.getId(), _cxControl.getConnection()));
            }
            // The conference and forum gathering of exportDiscussionBoards is repeated here.
            // Settings are then loaded forum by forum and exported together in one batch.
            List<Id> confIdList = CxUtil.buildIdList((List) cList);

            ForumDbLoader fLoader = (ForumDbLoader)_bbPm.getLoader("ForumDbLoader");
            List<Forum> fList = new ArrayList<Forum>();

            Iterator<Id> confItr = confIdList.iterator();
            while (confItr.hasNext())
                fList.addAll(fLoader.loadByConferenceId(confItr.next(), _cxControl.getConnection()));

            Iterator<Forum> forumItr = fList.iterator();
            List<UserForumSettings> userForumSettings = new ArrayList<UserForumSettings>();
            if (forumItr.hasNext())
            {
                UserForumSettingsDbLoader sLoader = (UserForumSettingsDbLoader)
                        _bbPm.getLoader("UserForumSettingsDbLoader");
                while (forumItr.hasNext())
                {
                    Forum theForum = forumItr.next();
                    userForumSettings.addAll(
                            sLoader.loadByForumId(theForum.getId(), _cxControl.getConnection()));
                }
            }
            if (userForumSettings.size() > 0)
            {
                UserForumSettingsExModule module = new UserForumSettingsExModule(_cxPackage, _cxControl);
                module.doExport(userForumSettings);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.dboard.uforum.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.dboard.uforum.process.error");
        }
        _cxControl.stop(ComponentEnum.UserForumSetting);
    }

    /**
     * <p/>
     * Exports all content handlers include at course setting level.
     */
    private void exportContentHandlers()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
            return;

        _cxControl.start(ComponentEnum.ContentHandler);
        try
        {
            ContentHandlerDbLoader cLoader = (ContentHandlerDbLoader)
                    _bbPm.getLoader("ContentHandlerDbLoader");
            // Only handlers available to this course are loaded, with the Course object itself
            // passed to the loader.
            List<ContentHandler> cList =
                    cLoader.loadAvailableByCourse(_course, _cxControl.getConnection());

            if (cList.size() > 0)
            {
                ContentHandlerExModule module = new ContentHandlerExModule(_cxPackage, _cxControl);
                module.doExport(cList);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.contenthandler.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.contenthandler.process.error");
        }
        _cxControl.stop(ComponentEnum.ContentHandler);
    }

    /**
     * <p/>
     * Exports proxy tool instances.
     */
    private void exportProxyTools()
    {
        // There is no area gate here: proxy tools are packaged whenever the shared state holds
        // any.
        _cxControl.start(ComponentEnum.ProxyTool);
        try
        {
            // Reads the set at call time, so only tools recorded in the shared state before this
            // step are written to the package.
            Set<ProxyTool> pts = _cxControl.getCxState().getProxyTools();
            if (pts != null && pts.size() > 0)
                _cxPackage.setProxyTools(pts);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.proxytoolinstance.process.error");
        }
        _cxControl.stop(ComponentEnum.ProxyTool);
    }

    /**
     * <p/>
     * Exports all staff information items.
     * Be careful here as the assumption is that
     * no parent will occur below a child folder.
     */
    private void exportStaffInformation()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.STAFFINFORMATION))
            return;

        // Timing for this component starts only when the staff information area is included.
        _cxControl.start(ComponentEnum.StaffInformation);
        try
        {
            StaffInfoDbLoader loader = (StaffInfoDbLoader)
                    _bbPm.getLoader("StaffInfoDbLoader");
            List<StaffInfo> list = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                Id oldId = null;
                Id topId = null;
                StaffInfo obj = null;
                PackageEntry entry = null;
                PackageEntry parentEntry = null;
                Map<Id, PackageEntry> parentMap = new HashMap<Id, PackageEntry>();
                StaffInfoExModule module = new StaffInfoExModule(_cxPackage, _cxControl);

                // The first element is treated as the root. It is never exported itself because
                // the loop starts at index 1, and its direct children are exported with a null
                // parent entry.
                topId = list.get(0).getId();
                for (int i = 1; i < list.size(); i++)
                {
                    obj = list.get(i);
                    if (obj.getParentId().equals(topId))
                        parentEntry = null;
                    else
                    {
                        // For deeper items, the parent's entry comes from parentMap, which holds
                        // only folders exported earlier in the list. A parent that comes later or
                        // exported nothing produces a warning and a null parent entry.
                        parentEntry = parentMap.get(obj.getParentId());
                        if (parentEntry == null)
                            _cxControl.logWarning("exporter.staffinfo.parent.notfound",
                                    CxUtil.getStaffInfoTitle(obj));
                    }
                    oldId = obj.getId();

                    // The parent entry is set on the module before every doExport, so each item is
                    // attached under the entry chosen for it in this iteration.
                    module.setCurrentParentEntry(parentEntry);
                    entry = module.doExport(obj);
                    // Only folders are recorded as possible parents, keyed by their database id.
                    // Example: for [root, F1, I1 inside F1], F1 is exported with a null parent and
                    // stored, then I1 finds F1's entry.
                    if (entry != null && obj instanceof StaffInfoFolder)
                        parentMap.put(oldId, entry);
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.staffinfo.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.staffinfo.process.error");
        }
        _cxControl.stop(ComponentEnum.StaffInformation);
    }

    /**
     * <p/>
     * Exports course contents.
     * The course_contents of the course are exported by traversing each of
     * the <code>CourseToc</code> entities of type, <code>CONTENT</code> or <code>CONTENT_ITEM</code>.
     * This method depends on the ArrayList member variable, <code>_contentTocEntries</code>
     * that is initialized in exportCourseTocs().
     */
    private void exportContent()
    {
        // Nothing is walked if exportCourseTocs kept no content TOCs, and in that case no Content
        // timing is recorded either.
        if (_contentTocEntries.size() == 0)
            return;

        _cxControl.start(ComponentEnum.Content);
        try
        {
            ContentDbLoader loader = (ContentDbLoader) _bbPm.getLoader("ContentDbLoader");
            Content obj = null;
            Id oldId = null;
            Id topContentId = null;
            PackageEntry entry = null;
            PackageEntry parentEntry = null;
            CourseToc courseToc = null;
            CourseToc.Target targetType = null;
            Id courseTocId = null;
            Map<Id, PackageEntry> parentMap = null;
            Map<Id, Metadata> metaMap = null;
            ContentExModule module = new ContentExModule(_cxPackage, _cxControl);

            List<Content> list = null; Content topContent; Metadata metadata;

            for (PackageEntry tocEntry : _contentTocEntries)
            {
                entry = tocEntry;
                courseToc = (CourseToc) entry.getObj();
                targetType = courseToc.getTargetType();
                // An Id for the TOC is rebuilt from its external string with the CourseToc data
                // type, and used as the key of the TOC's metadata lookup below.
                courseTocId = _bbPm.generateId(CourseToc.DATA_TYPE, courseToc.getId().toExternalString());
                try
                {
                    // Loads the list for the TOC's content id; element 0 is taken as the top item
                    // and the rest are placed by their parent ids. An empty or null result only
                    // logs a warning and moves on to the next TOC.
                    list = loader.loadListById(courseToc.getContentId(), _cxControl.getConnection(), true);
                    if (list == null || list.size() == 0)
                    {
                        _cxControl.logWarning("exporter.contentitem.top.notfound", courseToc.getPersistentLabel());
                        continue;
                    }

                    metaMap = CxUtil.lookupMetadataByTocId(_cxControl, courseTocId);
                    // parentMap is fresh for each TOC, so parent lookups never reach into another
                    // TOC's tree.
                    parentMap = new HashMap<Id, PackageEntry>();

                    topContent = list.get(0);
                    topContentId = topContent.getId();
                    // The top item's own parent id maps to the TOC entry, so the top item is
                    // exported directly under its TOC.
                    parentMap.put(topContent.getParentId(), entry);
                    // For CONTENT TOCs the top item's title is replaced with --TOP--; a
                    // CONTENT_ITEM TOC keeps the item's real title.
                    if (targetType != CourseToc.Target.CONTENT_ITEM)
                        topContent.setTitle("--TOP--");

                    for (Content c : list)
                    {
                        obj = c;
                        // Metadata found for this content id in the TOC's metadata map is attached
                        // as the Metadata attribute before export.
                        metadata = metaMap.get(c.getId());
                        if (metadata != null)
                            c.getBbAttributes().setBbObject("Metadata", metadata);
                        parentEntry = parentMap.get(obj.getParentId());
                        // An unknown parent falls back to the top item's entry and logs a warning.
                        // Example: an item whose parent is not in the list is placed directly
                        // under the top item, and if the top item exported nothing, it gets a null
                        // parent.
                        if (parentEntry == null)
                        {
                            parentEntry = parentMap.get(topContentId);
                            _cxControl.logWarning("exporter.contentrecord.parent.notfound",
                                    obj.getPersistentTitle());
                        }
                        oldId = obj.getId();

                        module.setCurrentParentEntry(parentEntry);
                        entry = module.doExport(obj);
                        // Every exported item, folder or not, is recorded as a possible parent, so
                        // placement works when parents come before their children in the list.
                        if (entry != null)
                            parentMap.put(oldId, entry);                            
                        // Group content also has its group assignments exported at once, within
                        // the Content timing; errors there are logged inside that method and do
                        // not break this loop.
                        if (obj.getIsGroupContent())
                            exportGroupAssignments(oldId);

                    }
                }
                catch (PersistenceException pe)
                {
                    // A persistence failure only abandons the current TOC, and the loop goes on
                    // with the next one; any other exception ends the whole content step at the
                    // outer catch.
                    _cxControl.logError(pe, "exporter.content.error");
                }
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.content.process.error");
        }
        _cxControl.stop(ComponentEnum.Content);
    }

    /**
     * <p/>
     * Exports assessment attempts.
     */
    private void exportAssessmentAttempts()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.AssessmentAttempt);
        try
        {
            ResultObjectDbLoader loader = (ResultObjectDbLoader)
                    _bbPm.getLoader("ResultObjectDbLoader");
            // All assessment results of the course are loaded in a single call.
            List<AssessmentResult> list = loader.loadAssessmentResultsByCourseId(_course.getId(), _cxControl.getConnection());

            //  Make a big hashmap, assess attempts keyed on the assessment id.
            Map<Id, List<AssessmentResult>> map = new HashMap<Id, List<AssessmentResult>>();
            Iterator<AssessmentResult> resultItr = list.iterator();
            while (resultItr.hasNext())
            {
                AssessmentResult assessmentResult = resultItr.next();
                // Results are grouped by the ASI object id held in their result wrapper.
                Id assessmentId = assessmentResult.getResultWrapper().getAsiObjectId();

                List<AssessmentResult> resultList = map.get(assessmentId);
                if (resultList == null)
                {
                    resultList = new ArrayList<AssessmentResult>();
                    map.put(assessmentId, resultList);
                }
                resultList.add(assessmentResult);
            }

            // Each group is exported with one doExport call. Example: results r1 and r2 for A and
            // r3 for B give the two calls [r1, r2] and [r3]; because of HashMap ordering, A and B
            // may come in either order.
            AssessmentAttemptsExModule module = new AssessmentAttemptsExModule(_cxPackage, _cxControl);
            Iterator<Id> keyItr = map.keySet().iterator();
            while (keyItr.hasNext())
                module.doExport(map.get(keyItr.next()));
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.assessment.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.assessment.process.error");
        }
        _cxControl.stop(ComponentEnum.AssessmentAttempt);
    }

    /**
     * <p/>
     * Exports gradebook.
     */
    private void exportGradebook()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.GRADEBOOK))
            return;

        _cxControl.start(ComponentEnum.Gradebook);
        try
        {
            boolean includeUserData =
                    (_cxConfig.getOperation() == CxConfig.Operation.ARCHIVE);
            // User data is included only on ARCHIVE, and grade history follows its own separate
            // config flag.
            Gradebook gb =
                Gradebook.getInstance(_course.getId(), includeUserData,
                    _cxConfig.isIncludeGradeHistoryInArchive());
            GradebookExModule module = new GradebookExModule(_cxPackage, _cxControl);
            // There is no PersistenceException branch here, so every failure is logged under the
            // process key.
            module.doExport(gb);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.gradebook.process.error");
        }
        _cxControl.stop(ComponentEnum.Gradebook);
    }

    /**
     * <p/>
     * Exports Learn services rubrics.
     */
    private void exportLearnRubrics()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.RUBRIC))
            return;

        _cxControl.start(ComponentEnum.LearnRubrics);
        try
        {
            List<Rubric> rubrics =
                RubricDbLoader.Default.getInstance().
                    loadAllRubricsByCourseId(_course.getId());
            LearnRubricsExModule module = new LearnRubricsExModule(_cxPackage, _cxControl);
            // The module is called even when the course has no rubrics.
            module.doExport(rubrics);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.learningrubrics.process.error");
        }
        _cxControl.stop(ComponentEnum.LearnRubrics);
    }



    /**
     * <p/>
     * Exports Learn services rubric associations.
     */
    private void exportLearnRubricAssociations()
    {
        // Requires both RUBRIC and GRADEBOOK; if either is off, the step is skipped.
        if (!_cxConfig.shouldInclude(CxConfig.Area.RUBRIC) ||
                !_cxConfig.shouldInclude(CxConfig.Area.GRADEBOOK))
            return;

        _cxControl.start(ComponentEnum.RubricsAssocation);
        try
        {
            // Rubrics are loaded again here rather than reused from exportLearnRubrics. Their
            // associations are collected rubric by rubric into one list, which is exported in a
            // single call.
            List<Rubric> rubrics =
                RubricDbLoader.Default.getInstance().
                    loadAllRubricsByCourseId(_course.getId());
            List<CourseRubricAssociation> lstAssocations =
                new ArrayList<CourseRubricAssociation>();
            CourseRubricAssociationExModule module = new CourseRubricAssociationExModule(_cxPackage, _cxControl);

            for(Rubric rubric : rubrics)
            {
                List<CourseRubricAssociation> subList =
                    CourseRubricAssociationDbLoader.Default.getInstance().
                        loadAllAssociationsByRubicId(rubric.getId());
                lstAssocations.addAll(subList);
            }
            module.doExport(lstAssocations);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.rubricassociation.process.error");
        }
        _cxControl.stop(ComponentEnum.RubricsAssocation);
    }
    
    /**
     * <p/>
     * Exports OutcomeDefinition attempt file.
     */
    private void exportAttemptFiles()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.AttemptFile);
        try
        {
            /*
             * A AttemptFile is associated with an OutcomeDefinition.  An OutcomeDefinition is
             * associated with a Course.
             * - Load each OutcomeDefinition for course.
             * - Load AttemptFiles for the given OutcomeDefinition.
             */

            OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)
                _bbPm.getLoader("OutcomeDefinitionDbLoader");
            // Attempt files hang off outcome definitions, so each definition of the course is
            // visited in DEFAULT order and its files are exported as a separate batch through a
            // new module.
            List<OutcomeDefinition> odList =
                    odLoader.loadByCourseId(_course.getId(), OutcomeDefinitionDbLoader.Order.DEFAULT, _cxControl.getConnection());

            Iterator<OutcomeDefinition> i = odList.iterator();
            while (i.hasNext())
            {
                OutcomeDefinition outcomeDefinition = i.next();

                AttemptFileDbLoader afLoader = (AttemptFileDbLoader)
                    _bbPm.getLoader("AttemptFileDbLoader");
                List<AttemptFile> afList =
                        afLoader.loadByOutcomeDefinitionId(outcomeDefinition.getId(), _cxControl.getConnection());

                // Definitions without attempt files are passed over, and no module is created for
                // them.
                if (!afList.isEmpty())
                {
                    AttemptFileExModule module = new AttemptFileExModule(_cxPackage, _cxControl);
                    module.doExport( afList );
                }
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.attempt.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.attempt.process.error");
        }
        _cxControl.stop(ComponentEnum.AttemptFile);
    }

    /**
     * <p/>
     * Exports course assessments.
     */
    private void exportCourseAssessments()
    {
        // Needs content to be included and at least one of TEST or SURVEY; POOL alone does not
        // enable this step.
        if (!CxUtil.isContentBeingIncluded(_cxControl) ||
            (!_cxConfig.shouldInclude(CxConfig.Area.TEST) &&
             !_cxConfig.shouldInclude(CxConfig.Area.SURVEY)))
            return;

        _cxControl.start(ComponentEnum.CourseAssessment);
        try
        {
            CourseAssessmentDbLoader loader = (CourseAssessmentDbLoader)
                _bbPm.getLoader("CourseAssessmentDbLoader");
            List<CourseAssessment> list =
                    loader.loadByCourseId(
                    _course.getId(),
                    _cxControl.getConnection()
            );

            Iterator<CourseAssessment> itr = list.iterator();
            if (itr.hasNext())
            {
                CourseAssessmentExModule module = new CourseAssessmentExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }

        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.courseassessment.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.courseassessment.process.error");
        }
        _cxControl.stop(ComponentEnum.CourseAssessment);
    }

    /* Export the course module pages */
    
    private void exportCourseModulePages()
    {
        // Runs only when content is included; exportGroups handles group module pages in the
        // opposite case.
        if( !CxUtil.isContentBeingIncluded(_cxControl) )
            return;
        
        _cxControl.start(ComponentEnum.CourseModulePage);
        try
        {
            /* User data is only included when archiving. */
            boolean includeUserData =
                (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE);          
            List<CourseModulePage> cmps =
                CourseModulePage.getForCourse(_course.getId(), includeUserData);
            CourseModulePageExModule module =
                new CourseModulePageExModule(_cxPackage, _cxControl);
            
            // Pages are handed to the module even when the list is empty.
            module.doExport(cmps);
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.coursemodulepage.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursemodulepage.process.error");
        }
        _cxControl.stop(ComponentEnum.CourseModulePage);
    }

    /**
     * <p/>
     * Exports link related objects.
     */
    private void exportLinks()
    {
        // Links are exported if any of content, announcements or course settings is included.
        // Every link of the course is loaded, whichever area enabled the step.
        if (!CxUtil.isContentBeingIncluded(_cxControl) &&
                !_cxConfig.shouldInclude(CxConfig.Area.ANNOUNCEMENT) &&
                !_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING))
            return;

        _cxControl.start(ComponentEnum.Link);
        try
        {
            LinkDbLoader loader = (LinkDbLoader) _bbPm.getLoader("LinkDbLoader");
            List<Link> list = loader.loadByCourseId(_course.getId(), _cxControl.getConnection());

            Iterator<Link> itr = list.iterator();
            if (itr.hasNext())
            {
                LinkExModule module = new LinkExModule(_cxPackage, _cxControl);
                while (itr.hasNext())
                    module.doExport(itr.next());
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.link.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.link.process.error");
        }
        _cxControl.stop(ComponentEnum.Link);
    }

    /**
     * <p/>
     * Exports course-specific collaboration sessions.
     * Session archives are processed only for an archive operation.
     */
    private void exportCollabSessions()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.COLLABORATION))
            return;

        _cxControl.start(ComponentEnum.CollaborationSession);
        try
        {
            CollabSessionDbLoader loader = (CollabSessionDbLoader) _bbPm.getLoader("CollabSessionDbLoader");
            List<CollabSession> list = loader.loadAllByCourseId(_course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                CollabSessionExModule module = new CollabSessionExModule(_cxPackage, _cxControl);
                // Session archives are processed only when the operation is ARCHIVE, and the flag
                // is set before doExport reads it.
                module.setShouldProcessArchives(_cxConfig.getOperation() == CxConfig.Operation.ARCHIVE);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.collab.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.collab.process.error");
        }
        _cxControl.stop(ComponentEnum.CollaborationSession);
    }

    /**
     * <p/>
     * Exports course statistics - requires archive operation type.
     */
    private void exportCourseStatistics()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.CourseStatistics);
        try
        {
            TrackingEventDbLoader loader = (TrackingEventDbLoader)
                    _bbPm.getLoader("TrackingEventDbLoader");
            // Tracking events of the course are exported in one batch, on ARCHIVE only.
            List<TrackingEvent> list = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                TrackingEventExModule module = new TrackingEventExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.stats.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.stats.process.error");
        }
        _cxControl.stop(ComponentEnum.CourseStatistics);
    }

    /**
     * Exports content status.  Only in ARCHIVE.
     */
    private void exportContentStatus()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.ContentStatus);
        try
        {
            ContentStatusDbLoader loader = (ContentStatusDbLoader)
                    _bbPm.getLoader("ContentStatusDbLoader");
            // Content statuses are loaded per course and exported together only when at least one
            // exists.
            List<ContentStatus> list = loader.loadByCourseId(
                    _course.getId(), _cxControl.getConnection());

            if (list.size() > 0)
            {
                ContentStatusExModule module = new ContentStatusExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceException pe)
        {
            _cxControl.logError(pe, "exporter.content.status.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.content.status.process.error");
        }

        _cxControl.stop(ComponentEnum.ContentStatus);
    }

    /**
     * Exports group assignments
     *
     * @param contentId      The ID of the content containing the group assignments.
     */
    private void exportGroupAssignments(Id contentId)
    {
        // This method has no start or stop of its own; it runs inside the Content timing of
        // exportContent.
        try
        {
            List<GroupAssignment> list =
                GroupAssignmentManagerFactory.getInstance().getGroupAssignmentsByContent(contentId);
            if (list.size() > 0)
            {
                GroupContentExModule module = new GroupContentExModule(_cxPackage, _cxControl);
                module.doExport(list);
            }
        }
        catch (PersistenceRuntimeException pe)
        {
            // Manager failures arrive as the runtime PersistenceRuntimeException. All failures are
            // logged and swallowed, so the content loop that called this method continues.
            _cxControl.logError(pe, "exporter.groupcontent.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupcontent.process.error");
        }
    }

    /**
     * Exports the files of every group attempt in the course, on ARCHIVE only. Each attempt that
     * has files is written as its own batch through a new module, and DAO runtime failures are
     * logged under their own key.
     */
    private void exportGroupAttemptFiles()
    {
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.GroupAttemptFile);
        try
        {
            List<GroupAttempt> gaList = GroupAttemptDAO.get().loadByCourse(_course.getId());
            GroupAttemptFileDAO dao = GroupAttemptFileDAO.get();
            for (GroupAttempt ga : gaList)
            {
                List<GroupAttemptFile> fileList = dao.loadByGroupAttemptId(ga.getId());

                if (!fileList.isEmpty())
                {
                    GroupAttemptFileExModule module =
                        new GroupAttemptFileExModule(_cxPackage, _cxControl);
                    module.doExport(fileList);
                }
            }
        }
        catch (PersistenceRuntimeException pe)
        {
            _cxControl.logError(pe, "exporter.groupattemptfile.error");
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.groupattemptfile.process.error");
        }
        _cxControl.stop(ComponentEnum.GroupAttemptFile);
    }

    /**
     * Copies the course glossary files.
     */
    private void copyGlossaryFiles()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.GLOSSARY))
            return;

        _cxControl.start(ComponentEnum.Glossary);
        try
        {
            File glossaryDir = CxUtil.getBaseGlossaryDir(_course.getCourseId());
            // Files are added only if the glossary directory exists on disk.
            if (glossaryDir.exists())
                _cxPackage.addGlossaryFiles(glossaryDir);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.glossary.process.error");
        }
        _cxControl.stop(ComponentEnum.Glossary);
    }

    /**
     * Exports Learn messaging folders
     */
    private void copyMessagingFiles()
    {
        // Messaging files are archive-only, and they are added only if the directory exists.
        if (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE)
            return;

        _cxControl.start(ComponentEnum.Messaging);
        try
        {
            File messageDir = CxUtil.getBaseMessagingDir(_course.getCourseId());
            if (messageDir.exists())
                _cxPackage.addMessagingFiles(messageDir);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.messaging.process.error");
        }
        _cxControl.stop(ComponentEnum.Messaging);
    }

    /**
     * Passes the course's base ppg directory to the package on every run, with no area, operation
     * or existence check made here; failures are logged like in any other step.
     */
    private void copyPpgFiles()
    {
        _cxControl.start(ComponentEnum.Ppg);
        try
        {
            File ppgDir = CxUtil.getBasePpgFileDir(_course.getCourseId());
            _cxPackage.addPpgFiles(ppgDir);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.ppg.process.error");
        }
        _cxControl.stop(ComponentEnum.Ppg);
    }

    /**
     * Exports all course files from the content system.
     */
    private void exportCourseFiles()
    {
        // Gated on isArchiveCSItems rather than on an area or the operation.
        if (!_cxConfig.isArchiveCSItems())
            return;

        _cxControl.start(ComponentEnum.CourseFiles);
        try
        {
            String rootTempFolder = _cxPackage.getTmpHomeDirAbsPath();

            // Copies from the home directory that processCourse stored into the package's
            // temporary home directory, passing along the package's processed ids and the config's
            // excluded folder ids.
            _cxControl.getContentSystemFileArchiver().exportCSFilesAndFolders(
                    _cxConfig.getHomeDir(),
                    rootTempFolder,
                    _cxPackage.getProcessedXythosIds(),
                    _cxConfig.getExcludedCsFolderIds());
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.coursefiles.process.error");
        }
        _cxControl.stop(ComponentEnum.CourseFiles);
    }

    /**
     * <p/>
     * Exports Standards Document Association information.
     */
    private void exportSubDocAssociations()
    {
        // Requires the COURSESETTING area and an available K12 license component.
        if (!_cxConfig.shouldInclude(CxConfig.Area.COURSESETTING) || !LicenseComponent.K12.isAvailable())
            return;

        _cxControl.start(ComponentEnum.SubDocAssociation);

        try
        {
            StandardSubDocumentAssociationExModule module =
                new StandardSubDocumentAssociationExModule(_cxPackage, _cxControl);
            module.doExport(_course);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.subdocassociations.process.error");
        }

        _cxControl.stop(ComponentEnum.SubDocAssociation);
    }

    /**
     * <p/>
     * Exports Standards Alignment information.
     */
    private void exportStandardsAlignments()
    {
        if (!_cxConfig.shouldInclude(CxConfig.Area.ALIGNMENTS))
            return;

        _cxControl.start(ComponentEnum.StandardsAlignments);
        try
        {
            StandardAlignmentExModule module =
                new StandardAlignmentExModule(_cxPackage, _cxControl);
            // Both standards steps hand the whole Course to their module rather than a loaded
            // list.
            module.doExport(_course);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "exporter.stdsalignments.process.error");
        }
        _cxControl.stop(ComponentEnum.StandardsAlignments);
    }
    
    /**
     * Runs the export of every registered extension component whose resource
     * type is included or which is always used.
     */
    private void exportGenericPackageEntries()
    {
        // Extension components come from the factory, and each one is judged and run
        // independently.
        Collection<CxComponent> components = CxComponentFactory.getCxComponents();
        for ( CxComponent component : components )
        {
            String resourceType = CxComponentUtil.getResourceType( component );
            // A component is run when the config includes its resource type, or when its usage is
            // ALWAYS whatever the config says.
            boolean shouldIncludeResourceType = _cxConfig.shouldInclude( resourceType ) ||
                ( component.getUsage() == CxComponent.Usage.ALWAYS );
            
            if ( shouldIncludeResourceType )
            {
                // Timing uses a ComponentImpl named after the component, so each extension is
                // timed separately.
                ComponentImpl comp = new ComponentImpl( component.getName() );
                _cxControl.start( comp );                
                
                try
                {
                    // Each component gets its own ExportControl, bound to the package, the
                    // control, the course id and its resource type.
                    ExportControl exportControl =
                        new ExportControlImpl( _cxPackage, _cxControl, _course.getId(), resourceType );

                    component.doExport( exportControl );
                }
                catch ( Exception e )
                {
                    // A failing component is logged with its name and the loop goes on to the next
                    // component; stop still runs for the failed one.
                    _cxControl.logError( e, "exporter.extensionprovided.process.error", component.getName() );
                }

                _cxControl.stop( comp );
            }
        }
    }
}
