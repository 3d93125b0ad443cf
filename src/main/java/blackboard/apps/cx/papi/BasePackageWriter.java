/*
 * Supplies a do-nothing PackageWriter that subclasses extend, overriding only the kinds of course
 * data they write. The constructor keeps the CxControl, the CxConfig read from it and the package
 * directory in protected fields for those subclasses. Each add and set method shown here ignores
 * its arguments and returns null, and the file-copying methods and cleanup do nothing. A subclass
 * that skips an override therefore drops that kind of data quietly instead of failing.
 * PackageException is unchecked, so none of these throws clauses forces a caller to catch
 * anything.
 */
package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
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
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.tracking.data.TrackingEvent;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * A base implementation of PackageWriter. This class provide default implementations 
 * for all PackageWriter methods.
 */
public class BasePackageWriter implements PackageWriter {

	/**
	 * Protected so subclasses can reach the control and its config; both are set once in the
	 * constructor and nothing in this class changes them afterwards.
	 */
	protected CxControl _cxControl = null;
    protected CxConfig _cxConfig = null;

    /**
     * Directory the package is written into, stored as passed; this class neither checks that it
     * exists nor creates it.
     */
    protected File _packageDir = null;

	
	
	/**
	 * cxControl must not be null, because the config is read from it at once and a null would
	 * throw NullPointerException after _cxControl is set but before the other fields are;
	 * packageDir is stored even if null.
	 */
	public BasePackageWriter(CxControl cxControl, File packageDir)
	{
		_cxControl = cxControl;
		_cxConfig = _cxControl.getCxConfig();
		_packageDir = packageDir;

	}
	/**
	 * A subclass holding open streams or other resources would override this to release them; the
	 * default holds none.
	 */
	@Override
	public void cleanup() throws PackageException
	{
		// this is a default implementation of this method.
		// do nothing.
	}
	
	/**
	 * Null means no PackageEntry was created, so a caller has no entry to attach files to through
	 * addFile or addDocument.
	 */
	@Override
	public PackageEntry addAnnouncement(Announcement obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addAsiObject(Assessment obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addAssessmentAttempts() throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addAttemptFiles(List<AttemptFile> attemptFiles) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addAvailabilityRule(AvailabilityRule obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addCalendarEntry(CalendarEntry obj) throws PackageException {
		return null;
	}

	/**
	 * parentEntry names the entry under which an override would place this Content, the same shape
	 * the reader's getNextContent takes; the default ignores both arguments and returns null, so
	 * nothing can be nested beneath the result either.
	 */
	@Override
	public PackageEntry addContent(PackageEntry parentEntry, Content obj) throws PackageException {
		
		return null;
	}

	@Override
	public PackageEntry addCourseAssessment(CourseAssessment obj) throws PackageException {
	
		return null;
	}

	@Override
	public PackageEntry addCourseToc(CourseToc obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addDiscussionBoard(Forum obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addLink(Link obj) throws PackageException {
		return null;
	}

	/**
	 * Also takes a parent entry, like addContent; both arguments are ignored here.
	 */
	@Override
	public PackageEntry addStaffInformation(PackageEntry parentEntry, StaffInfo obj) throws PackageException {
		return null;
	}

	@Override
	public PackageEntry addTask(Task obj) throws PackageException {
		return null;
	}
	/**
	 * The blog and its entries arrive in one call, so an override writes them together; here both
	 * are ignored.
	 */
	@Override
	public PackageEntry addBlog(Blog obj, List<BlogEntry> entries)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry addGroupContent(List<GroupAssignment> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry addGroupAttempts(List<GroupAttempt> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry addGroupAttemptFiles(List<GroupAttemptFile> list)
			throws PackageException {
		return null;
	}
	/**
	 * Set methods take a whole list in one call, unlike the add methods that take one object each;
	 * the default returns null whatever the list holds, empty or null included.
	 */
	@Override
	public PackageEntry setCollabSessions(List<CollabSession> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setConferences(List<Conference> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setContentStatuses(List<ContentStatus> list)
			throws PackageException {
		return null;
	}
	/**
	 * Takes one Course rather than a list; null comes back regardless.
	 */
	@Override
	public PackageEntry setCourse(Course obj) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCourseApplicationSettings(
			List<CourseNavigationApplication> list) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCourseMemberships(List<CourseMembership> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCourseUploads(List<CourseUpload> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCourseNavigationSettings(List<CourseNavigationItem> list) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setGradebook(Gradebook obj) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setGroupMemberships(List<GroupMembership> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setGroups(List<Group> list) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setNotificationStatus(
			List<CourseMembershipRuleStatus> list) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setNotificationRules(List<NotificationRule> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setGroupUploads(List<GroupUpload> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setAvailGroupTools(List<AvailableGroupTool> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setTaskProgress(List<TaskProgress> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setTrackingEvents(List<TrackingEvent> list)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setUsers(List<User> list) throws PackageException {
		return null;
	}
	
	@Override
	public PackageEntry setAssessmentCreationSettings(List<AssessmentCreationSettings> obj) 
	  throws PackageException{		
		  return null;
	}
	@Override
	public PackageEntry setUserForumSettings(List<UserForumSettings> obj) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setUserMsgState(List<UserMsgState> obj) throws PackageException {
		return null;
	}
	@Override
	
	public PackageEntry setContentHandlers(List<ContentHandler> obj) throws PackageException {
		return null;
	}
	/**
	 * Takes a Set, not a List, so an override gets proxy tools with no index order; the default
	 * ignores it.
	 */
	@Override
	public PackageEntry setProxyTools(Set<ProxyTool> obj) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCategories(List<Category> obj) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setItemCategories(List<ItemCategory> obj) throws PackageException {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see blackboard.apps.cx.papi.PackageWriter#addGenericPackageEntry(java.lang.String, java.lang.String)
	 */
	@Override
	public GenericPackageEntry addGenericPackageEntry(String title, String resourceType) throws PackageException {
		// Returns GenericPackageEntry rather than the plain PackageEntry the other methods return;
		// title and resourceType are ignored and null comes back.
		return null;
	}
	/**
	 * The three file methods return nothing and take a source directory; this default reads
	 * nothing from addFromDir and writes nothing into the package directory.
	 */
	@Override
	public void addGlossaryFiles(File addFromDir) throws PackageException {
		
	}
	@Override
	public void addMessagingFiles(File addFromDir) throws PackageException {
		
	}
	@Override
	public void addPpgFiles(File addFromDir) throws PackageException {
		
	}
	@Override
	public PackageEntry setCourseModulePages(List<CourseModulePage> modulePages)
			throws PackageException {
		return null;
	}
	/**
	 * Takes the Course itself instead of a prepared list, as setStandardAlignments does; both
	 * return null here.
	 */
	@Override
	public PackageEntry setSubDocAssociations(Course course) throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setStandardAlignments(Course course)
			throws PackageException {
		return null;
	}
	/**
	 * Rubrics and their course associations arrive in separate calls, each returning null by
	 * default, so overriding one does not cover the other.
	 */
	@Override
	public PackageEntry setLearnRubrics(List<Rubric> lstRubrics)
			throws PackageException {
		return null;
	}
	@Override
	public PackageEntry setCourseRubricAssociation(
			List<CourseRubricAssociation> lstCRAssociation)
			throws PackageException {
		return null;
	}	
}
