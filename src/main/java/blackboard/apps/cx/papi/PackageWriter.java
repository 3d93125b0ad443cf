package blackboard.apps.cx.papi;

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
 * Interface for the package writer classes that will write
 * persisted data out to the package in a specific format.
 *
 */
public interface PackageWriter {
    /**
     * Allows the writer to clean up any unused resources
     * after it is done writing the package.
     *
     * @throws PackageException If an error occurs
     */
    public void cleanup() throws PackageException;

    /**
     * Adds an announcement to the package.
     *
     * @param announcement The announcement
     * @return The PackageEntry for the new announcement
     * @throws PackageException If an error occurs
     */
    public PackageEntry addAnnouncement(Announcement announcement) throws PackageException;

    /**
     * Adds an {@link Assessment} object to the package
     *
     * @param asi The Assessment object
     * @return The PackageEntry for the new Assessment object
     * @throws PackageException if any error occurs
     */
    public PackageEntry addAsiObject(Assessment asi) throws PackageException;

    /**
     * Writes the entire list of assessment attempts to the package.
     *
     * @return The finished PackageEntry.
     * @throws PackageException If an error occurs
     */
    public PackageEntry addAssessmentAttempts() throws PackageException;

    /**
     * Adds a list of {@link AttemptFile} to the package.
     *
     * @param attemptFiles The attempt files
     * @return The PackageEntry for the new attempt files
     * @throws PackageException If an error occurs
     */
    public PackageEntry addAttemptFiles(List<AttemptFile> attemptFiles) throws PackageException;

    /**
     * Adds an AvailabilityRule to the package.
     *
     * @param avlRule The rule
     * @return The PackageEntry of the written rule
     * @throws PackageException If an error occurs
     */
    public PackageEntry addAvailabilityRule(AvailabilityRule avlRule) throws PackageException;

    /**
     * Adds an calendar entry to the package.
     *
     * @param calendarEntry The calendarEntry
     * @return The PackageEntry for the new CalendarEntry
     * @throws PackageException If an error occurs
     */
    public PackageEntry addCalendarEntry(CalendarEntry calendarEntry) throws PackageException;

    /**
     * Adds content to the given Entry.
     *
     * @param entry   The parent Entry
     * @param content content
     * @return The PackageEntry for the new Content
     * @throws PackageException If an error occurs
     */
    public PackageEntry addContent(PackageEntry entry, Content content) throws PackageException;

    /**
     * Adds an CourseAssessment to the package.
     *
     * @param assessment The CourseAssessment
     * @return The PackageEntry for the new CourseAssessment
     * @throws PackageException If an error occurs
     */
    public PackageEntry addCourseAssessment(CourseAssessment assessment)
            throws PackageException;

    /**
     * Adds a CourseToc to the package.
     *
     * @param courseToc The CourseToc
     * @return The PackageEntry for the new CourseToc
     * @throws PackageException If an error occurs
     */
    public PackageEntry addCourseToc(CourseToc courseToc)
            throws PackageException;


    /**
     * Adds a discussion board with messages.
     *
     * @param oldForum the forum
     * @return The PackageEntry for the new discussion board
     * @throws PackageException If an error occurs
     */
    public PackageEntry addDiscussionBoard(Forum oldForum) throws PackageException;

    /**
     * Adds a link to the package.
     *
     * @param link The Link
     * @return The PackageEntry for the new Link
     * @throws PackageException If an error occurs
     */
    public PackageEntry addLink(Link link) throws PackageException;

    /**
     * Adds staff information to the given Entry.
     *
     * @param entry     The parent Entry
     * @param staffInfo The staff information
     * @return The PackageEntry for the new staff information
     * @throws PackageException If an error occurs
     */
    public PackageEntry addStaffInformation(PackageEntry entry, StaffInfo staffInfo) throws PackageException;

    /**
     * Adds a task to the package.
     *
     * @param task The Task
     * @return The PackageEntry for the new Task
     * @throws PackageException If an error occurs
     */
    public PackageEntry addTask(Task task) throws PackageException;

    /**
     * Adds a blog with the entries.
     *
     * @param blog The blog
     * @param entries The entries
     * @return The PackageEntry for the new Blog
     * @throws PackageException If an error occurs
     */
    public PackageEntry addBlog(Blog blog, List<BlogEntry> entries) throws PackageException; 
    /**
     * Adds the group content to the package.
     *
     * @param content The list of GroupAssignment
     * @return The PackageEntry for the new BbCxGroupUpload
     * @throws PackageException If an error occurs
     */
    public PackageEntry addGroupContent(List<GroupAssignment> content) throws PackageException;
    
    /**
     * Adds the group attempts to the package.
     *
     * @param groupAttempts The list of GroupAttempt
     * @return The PackageEntry for the new BbCxGroupAttempt
     * @throws PackageException If an error occurs
     */
    public PackageEntry addGroupAttempts(List<GroupAttempt> groupAttempts) throws PackageException;

    /**
     * Adds the group attempt files to the package.
     *
     * @param attemptFiles The list of GroupAttemptFile
     * @return The PackageEntry for the new BbCxGroupAttemptFile
     * @throws PackageException If an error occurs
     */ 
    public PackageEntry addGroupAttemptFiles(List<GroupAttemptFile> attemptFiles) throws PackageException; 
      
    /**
     * Sets all of the CollabSessions in the course to the package.
     *
     * @param collabs The CollabSessions
     * @return The PackageEntry for the new CollabSessions
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCollabSessions(List<CollabSession> collabs)
            throws PackageException;

    /**
     * Sets all of the Conferences in the course to the package.
     *
     * @param forums The list of conferences
     * @return The PackageEntry for the new Conferences
     * @throws PackageException If an error occurs
     */
    public PackageEntry setConferences(List<Conference> forums) throws PackageException;

    /**
     * Adds the list of ContentStatus entries to the package.
     *
     * @param statuses The list of ContentStatus entries
     * @return The PackageEntry for the content statuses
     * @throws PackageException If an error occurs
     */
    public PackageEntry setContentStatuses(List<ContentStatus> statuses)
            throws PackageException;

    /**
     * Adds a Course entry to the package.  Adds the course attributes
     * and the custom resources files.
     *
     * @param course The Course
     * @return The PackageEntry for the course meta data
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCourse(Course course) throws PackageException;

    /**
     * Adds a list of CourseNavigationApplication objects to the package.
     *
     * @param apps The list of course application settings
     * @return The PackageEntry for the course application settings
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCourseApplicationSettings(List<CourseNavigationApplication> apps) throws PackageException;

    /**
     * Adds a list of CourseMemberships to the package.
     *
     * @param courseMemberships The list of CourseMembership
     * @return The PackageEntry for the CourseMembership
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCourseMemberships(List<CourseMembership> courseMemberships) throws PackageException;


    /**
     * Writes the given CourseUpload records to the package and returns the entry for them.
     * Interface members are public even without the modifier, so this is part of the same contract
     * as the other setters.
     */
    PackageEntry setCourseUploads(List<CourseUpload> list) throws PackageException;

    /**
     * Sets the course tab settings to the package.
     *
     * @param items The list of course tab settings
     * @return The PackageEntry for the course navigation settings
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCourseNavigationSettings(List<CourseNavigationItem> items)
            throws PackageException;

    /**
     * Adds a Gradebook to the package.
     *
     * @param gradebook The Gradebook
     * @return The PackageEntry for the Gradebook
     * @throws PackageException If an error occurs
     */

    public PackageEntry setGradebook(Gradebook gradebook) throws PackageException;

    /**
     * Adds a list of Rubrics to the package.
     *
     * @param rubrics The list of rubric
     * @return The PackageEntry for the Rubric
     * @throws PackageException if any error occurs
     */
    public PackageEntry setLearnRubrics(List<Rubric> rubrics) throws PackageException;

     /**
     * Adds a Course Rubric Association to package.
     *
     * @param courseRubricAssociations The list of course rubric associations
     * @return The PackageEntry for the Course Rubric Association
     * @throws PackageException if any error occurs
     */
     public PackageEntry setCourseRubricAssociation(List<CourseRubricAssociation> courseRubricAssociations) throws PackageException;


    /**
     * Adds a list of GroupMemberships to the package.
     *
     * @param memberships The list of GroupMembership
     * @return The PackageEntry for the GroupMembership
     * @throws PackageException If an error occurs
     */
    public PackageEntry setGroupMemberships(List<GroupMembership> memberships)
            throws PackageException;

    /**
     * Adds a list of Groups to the package.
     *
     * @param groups The list of Group
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setGroups(List<Group> groups) throws PackageException;

    /**
     * Adds a list of GroupUploads to package
     *
     * @param groupUploads The GroupUpload entries to write
     * @return The package entry.
     * @throws PackageException On error.
     */
    public PackageEntry setGroupUploads(List<GroupUpload> groupUploads) throws PackageException;

    /**
     * Adds a list of AvailableGroupTools to the package.
     *
     * @param groupTools The list of AvailableGroupTool
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setAvailGroupTools(List<AvailableGroupTool> groupTools)
            throws PackageException;
    
    /**
     * Adds a list of CourseMembershipRuleStatus to the package.
     *
     * @param statuses The list of CourseMembershipRuleStatus
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setNotificationStatus(List<CourseMembershipRuleStatus> statuses)
            throws PackageException;

    /**
     * Adds a list of NotificationRule to the package.
     *
     * @param rules The list of NotificationRule
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setNotificationRules(List<NotificationRule> rules)
            throws PackageException;

    /**
     * Sets the TaskProgress to the package.
     *
     * @param progress The TaskProgress
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setTaskProgress(List<TaskProgress> progress)
            throws PackageException;

    /**
     * Sets the TrackingEvents to the package.
     *
     * @param trackingEvents The TrackingEvents
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setTrackingEvents(List<TrackingEvent> trackingEvents) throws PackageException;

    /**
     * Sets the users to the package.
     *
     * @param users The users
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setUsers(List<User> users) throws PackageException;

    /**
     * Sets the categories.
     *
     * @param categories The categories
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCategories(List<Category> categories) throws PackageException;
    
    /**
     * Sets itemCategories
     *
     * @param itemCategories The itemCategories
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setItemCategories(List<ItemCategory> itemCategories) throws PackageException;
    
    /**
     * Sets the assessmentCreationSettings
     * 
     * @param assessmentCreationSettings The assessmentCreationSettings
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    public PackageEntry setAssessmentCreationSettings(List<AssessmentCreationSettings> assessmentCreationSettings) throws PackageException;
    
    /**
     * Sets the userForumSettings
     *
     * @param userForumSettings The userForumSettings
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    PackageEntry setUserForumSettings(List<UserForumSettings> userForumSettings) throws PackageException;

    /**
     * Sets the userMsgStates
     *
     * @param userMsgStates The userMsgStates
     * @return The PackageEntry for the new Elements
     * @throws PackageException If an error occurs
     */
    PackageEntry setUserMsgState(List<UserMsgState> userMsgStates) throws PackageException;

    /**
     * Write content handler
     *
     * @param contentHandlers list of ContentHandler(s)
     * @return PackageEntry
     * @throws PackageException If an error occurs
     */
    public PackageEntry setContentHandlers(List<ContentHandler> contentHandlers) throws PackageException;

    /**
     * Adds the set of ProxyTool objects to the package.
     *
     * @param proxyTools The set of ProxyTool objects
     * @return PackageEntry
     * @throws PackageException If an error occurs
     */
    public PackageEntry setProxyTools(Set<ProxyTool> proxyTools) throws PackageException;

    /**
     * Adds the list of Course Module Page objects to the package that lists the blank module pages
     *
     * @param modulePages   The list of CourseModulePage to add to the package
     * @return {@link blackboard.apps.cx.papi.PackageEntry}
     * @throws PackageException If an error occurs
     */
    public PackageEntry setCourseModulePages(List<CourseModulePage> modulePages) throws PackageException;

    /**
     * constructs the align.dat file based on sub document associations
     * 
     * @param course
     *            The target course
     * @return The PackageEntry for align.dat
     * @throws PackageException If any error occurs
     */
    PackageEntry setSubDocAssociations(Course course) throws PackageException;

    /**
     * constructs the standards alignment file based on course standard
     * associations
     * 
     * @param course
     *            The target course
     * @return The PackageEntry for standard alignment
     * @throws PackageException
     *             If any error occurs
     */
    PackageEntry setStandardAlignments(Course course) throws PackageException;
    
    /**
      * Adds a generic package entry.
      *
      * @param name The name of the entry
      * @param path The package path of the entry
      * @return The PackageEntry entry
      * @throws PackageException If an error occurs
      */
    public GenericPackageEntry addGenericPackageEntry(String name, String path)
              throws PackageException;
	/**
	 * add glossary related files to package
	 *
	 * @param file the package glossary file
	 * @throws PackageException if any error occurs
	 */
	public void addGlossaryFiles(File file) throws PackageException;
	/**
	 * add messaging related files to package
	 *
	 * @param file the package messaging file
	 * @throws PackageException if any error occurs
	 */
	public void addMessagingFiles(File file) throws PackageException;
    /**
     * add PPG related files to package
     *
     * @param file the package PPG meta file
     * @throws PackageException if any error occurs
     */
	public void addPpgFiles(File file) throws PackageException;
}
