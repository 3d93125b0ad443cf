/*
 * Declares the read side of package conversion: one method per kind of course data, returning it
 * wrapped in a PackageEntry whose getObj gives the object and whose file methods give its files.
 * The getters mirror BasePackageWriter's methods by name, getNextX pairing with addX and getX with
 * setX, so data read here can be handed to a writer kind by kind. Every method declares only
 * PackageException, which is unchecked, so callers are not forced to catch it.
 */
package blackboard.apps.cx.papi;

import blackboard.platform.cx.component.GenericPackageEntry;

import java.io.File;

/**
 * This is the interface which should be implemented by all
 * package format implementations (i.e BBv5, IMS, CAR, and any other packages
 * that may be required in the future).
 * 
 * Implementations must provide all methods in this interface.
 */
public interface PackageReader {

	/**
	 * The getters without Next pair with writer set methods that take a whole list, such as
	 * setCollabSessions, so one call here matches one list-sized write.
	 */
	public PackageEntry getCollabSessions() throws PackageException;
	
	public PackageEntry getConferences() throws PackageException;
	
	public PackageEntry getContentStatuses() throws PackageException;
	
	public PackageEntry getCourse() throws PackageException;
	
	public PackageEntry getCourseApplicationSettings() throws PackageException;
	
	public PackageEntry getCourseMemberships() throws PackageException;
	
	public PackageEntry getCourseUploads() throws PackageException;
	
	public PackageEntry getCourseNavigationSettings() throws PackageException;
	
	public PackageEntry getGradebook() throws PackageException;

	public PackageEntry getLearnRubrics() throws PackageException;

	public PackageEntry getCourseRubricAssociation() throws PackageException;
	
	public PackageEntry getCourseModulePages() throws PackageException;
	
	public PackageEntry getGroupMemberships() throws PackageException;
	
	public PackageEntry getGroups() throws PackageException;

	/**
	 * The getNext methods take no index or cursor, so any position reached through the package has
	 * to be kept inside the implementation between calls.
	 */
	public PackageEntry getNextGroupContent() throws PackageException;
	
	public PackageEntry getNextGroupAttempt() throws PackageException;
	
	public PackageEntry getNextGroupAttemptFiles() throws PackageException;
	
	public PackageEntry getGroupUploads() throws PackageException;

	public PackageEntry getAvailGroupTools() throws PackageException;
	   
	public PackageEntry getNotificationRules() throws PackageException;
	
	public PackageEntry getNotificationStatus() throws PackageException;
	
	public PackageEntry getNextAnnouncement() throws PackageException;

	public PackageEntry getNextAsiObject() throws PackageException;

	public PackageEntry getNextAssessmentAttempts() throws PackageException;

	public PackageEntry getNextAttemptFiles() throws PackageException;

	public PackageEntry getNextAvailabilityRule() throws PackageException;

	public PackageEntry getNextCalendarEntry() throws PackageException;
	
	/**
	 * Takes the parent's PackageEntry, matching addContent on the writer, so the caller needs a
	 * parent entry in hand before asking for content under it.
	 */
	public PackageEntry getNextContent(PackageEntry parentEntry) throws PackageException;

	public PackageEntry getNextCourseAssessment() throws PackageException;

	public PackageEntry getNextCourseToc() throws PackageException;

	public PackageEntry getNextDiscussionBoard() throws PackageException;
	
	public PackageEntry getNextLink() throws PackageException;
	
	/**
	 * Unlike addStaffInformation on the writer, which takes a parent entry, this takes none.
	 */
	public PackageEntry getNextStaffInformation() throws PackageException;
	
	public PackageEntry getNextTask() throws PackageException;
	
	public PackageEntry getNextBlog() throws PackageException;
	
	public PackageEntry getCategories() throws PackageException;
	
	public PackageEntry getItemCategories() throws PackageException;
	
	public PackageEntry getAssessmentCreationSettings() throws PackageException;
	
	public PackageEntry getTaskProgress()  throws PackageException;	
	
	public PackageEntry getTrackingEvents() throws PackageException;

	public PackageEntry getUsers() throws PackageException;
	
	public PackageEntry getUserForumSettings() throws PackageException;
	
	public PackageEntry getUserMsgState() throws PackageException;
	
	public PackageEntry getContentHandlers() throws PackageException;
	
	public PackageEntry getProxyTools() throws PackageException;
	
	public PackageEntry getSubDocAssociations() throws PackageException;
	
	public PackageEntry getStandardAlignments() throws PackageException;
	
	/**
	 * cxEntryType selects which kind of generic entry to read; the result is a
	 * GenericPackageEntry, matching addGenericPackageEntry.
	 */
	public GenericPackageEntry getNextGenericPackageEntry(String cxEntryType) throws PackageException;
	
	/**
	 * The three file methods write into targetDir and return nothing, the counterparts of the
	 * writer's methods that read from a source directory.
	 */
	public void getGlossaryFiles(File targetDir) throws PackageException;
	
	public void getMessagingFiles(File targetDir) throws PackageException;
	
	public void getPpgFiles(File targetDir) throws PackageException;	
}
