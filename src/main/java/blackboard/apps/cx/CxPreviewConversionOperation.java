package blackboard.apps.cx;

import blackboard.admin.persist.course.CloneConfig;
import blackboard.admin.persist.course.CourseSitePersister;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerExFactory;
import blackboard.data.course.CourseMembership;
import blackboard.db.ConstraintViolationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.data.QueueTask;

import java.util.List;
import java.util.Map;

/**
 * A {@link CxConversionOperation} for the preview course task
 *
 */
public class CxPreviewConversionOperation extends CxConversionOperation
{
  private static final String ARG_WITH_ENROLLMENTS = "withEnrollments";
  private boolean _withEnrollments;
  
  public CxPreviewConversionOperation() {}
  
  /**
   * Constructor
   * 
   * @param withEnrollments boolean indicating if we should mirror users into the shell course
   */
  public CxPreviewConversionOperation(boolean withEnrollments)
  {
    _withEnrollments = withEnrollments;
  }

  @Override
  protected String getSuccessfulResultKey()
  {
    return "action.course.conversion.preview.success.msg";
  }

  @Override
  protected String getFailedResultKey()
  {
    return "action.course.conversion.preview.failure.msg";
  }

  @Override
  protected String getSummaryKey()
  {
    return "queued.course.preview.task.operation.msg";
  }

  @Override
  protected QueueTask.Type getTaskType()
  {
    return QueueTask.Type.NG_PREVIEW_COURSES;
  }

  @Override
  protected String getTaskEmailSubject()
  {
    return "integration|preview.course.notification.email.subject";
  }

  @Override
  protected Map<String, String> createArgs(String integrationId, List<Id> courseIds)
  {
    Map<String, String> args = super.createArgs(integrationId, courseIds);
    args.put(ARG_WITH_ENROLLMENTS, String.valueOf(_withEnrollments));
    return args;
  }

  @Override
  protected void parseArgs()
  {
    super.parseArgs();
    // A missing argument parses as false, so enrollments are then not copied.
    _withEnrollments = Boolean.parseBoolean(_argMap.get(ARG_WITH_ENROLLMENTS));
  }

  @Override
  protected void convertCourse(final Course crs) throws Exception
  {
    // Create the store course that we will import into
    Course newCourse = createPreviewCourseShell(crs);

    // Clone all the area's from our content source into the new shell course
    cloneCourseIntoShell(crs, newCourse);
    
    // Copy any enrollments from our source course into the new shell course
    if (_withEnrollments)
    {
      // Enrollment copying runs after cloning and only when withEnrollments is set; failures are
      // swallowed and logged inside.
      copyEnrollmentsIntoShell(crs, newCourse);
    }    
  }
  
  /**
   * Performs a clone operation from the passed in source course to the passed in target course.
   * @param sourceCourse Source course with content being cloned
   * @param targetCourse Target course being imported into
   * @throws PersistenceException if a database failure occurs while cloning
   * @throws ConstraintViolationException if cx violates any db constraints during import
   * @throws ValidationException if cx violates any data validation rules
   */
  protected void cloneCourseIntoShell(Course sourceCourse, Course targetCourse)
  throws PersistenceException, ConstraintViolationException, ValidationException {
    CourseSitePersister persister = CourseSitePersister.Default.getInstance();
    CloneConfig cfg = new CloneConfig();
    cfg.includeArea(CloneConfig.Area.ALL);
    // Memberships are excluded from the clone; the optional staff copy below handles enrollments
    // separately.
    cfg.excludeArea(CloneConfig.Area.MEMBERSHIP);
    
    // Clone identifies both courses by batch UID, not by primary key.
    persister.clone(sourceCourse.getBatchUid(), targetCourse.getBatchUid(), cfg);
  }
  
  /**
   * Creates a new <code>Course</code> object based on the specified course,
   * persists it and returns it.
   * 
   * @param crs The course to base the new description Course object upon
   * @return Persisted course object whose contents were derived from the specified course.
   * @throws PersistenceException if a persistence failure occurs while creating the course
   * @throws ValidationException if the new course fails a validation test
   */
  private Course createPreviewCourseShell(Course crs) throws PersistenceException, ValidationException
  {
    // We need to make sure we are using a valid and unique course ID
    String newCourseId = findUnusedCourseId(crs.getCourseId());
    BbLocale defaultLocale = LocaleManagerFactory.getInstance().getDefaultLocale();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("integration", defaultLocale.getLocale());
    
    // Next replicate the settings from the course being placed online
    Course newCourse = new Course();
    newCourse.setCourseId(newCourseId);
    // Settings are duplicated after the id is set; the title is overwritten afterwards with the
    // preview title.
    CourseManagerExFactory.getInstance().duplicateSettings(crs, newCourse);
    
    // Build the preview title from the source course title
    String newTitle = bundle.getString("course.preview.course.title", crs.getTitle());
    newCourse.setTitle(newTitle);
        
    // Write a new Course entry using this new description
    CourseDbPersister.Default.getInstance().persist(newCourse);
    
    return newCourse;
  }
  
  /**
   * Copies any course memberships over from the original <code>crs</code> that are not students into <code>newCourse</code>.
   * 
   * @param crs Source course to copy memberships from 
   * @param newCourse New course that memberships will be copied into
   */
  private void copyEnrollmentsIntoShell(Course crs, Course newCourse) {
    try {
      // Get the DB Loader and Persister
      CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
      CourseMembershipDbPersister memberPersister =
          CourseMembershipDbPersister.Default.getInstance();
    
      // Load all the course memberships for the crs course
      List<CourseMembership> enrollments = memberLoader.loadByCourseId(crs.getId());
      for (CourseMembership enrollment : enrollments) {
        // We don't want to copy over student's into the new shell
        if (isStudentEnrollment(enrollment)) {
          continue;
        }
        else {
          // Create the new enrollment by cloning the original one
          CourseMembership copiedEnrollment = (CourseMembership) enrollment.clone();
          // Resetting the id makes persist insert a new row instead of updating the source
          // membership.
          copiedEnrollment.setId(Id.UNSET_ID);
          copiedEnrollment.setCourseId(newCourse.getId());
          // The child course link is cleared so the copy belongs only to the preview shell.
          copiedEnrollment.setChildCourseId(Id.UNSET_ID);
          
          // Don't carry the enrollment and last access dates over to the new course
          copiedEnrollment.setEnrollmentDate(null);
          copiedEnrollment.setLastAccessDate(null);
          
          // Save the new course membership
          memberPersister.persist(copiedEnrollment);
        }
      }
    }
    catch (Exception e) {
      // Copying enrollements is an optional operation, for now just log the error as we
      // have no way to update the operation status record.
      LogServiceFactory.getInstance().logError(
          "Failed to copy enrollments from course " + crs.getCourseId(), e);
    }    
  }
  
  /**
   * Determines if the passed in enrollment represents a student enrollment.
   *
   * @param enrollment CourseMembership enrollment instance to check the role of
   * @return true if <code>enrollment</code> has the student, guest or no role, false otherwise
   */
  private boolean isStudentEnrollment(CourseMembership enrollment) {
    // Students, guests and members with no role are all left out; every other role is copied.
    if (enrollment.getRole().equals(CourseMembership.Role.STUDENT)) {
      return true;
    }
    if (enrollment.getRole().equals(CourseMembership.Role.GUEST)) {
      return true;
    }
    if (enrollment.getRole().equals(CourseMembership.Role.NONE)) {
      return true;
    }
    return false;
  }
  
  /**
   * Finds a unique course ID that can be used for a new course being created that is going to be 
   * copied from the original course specified by <code>baseCourseId</code>. This preview ID is made
   * up by taking the baseCourseId and attaching an incremental value until an unused course id is 
   * found.
   * 
   * @param baseCourseId Source course id that will be copied
   * @return unique course id
   * @throws PersistenceException on database access problems
   */
  private String findUnusedCourseId(String baseCourseId) throws PersistenceException {
    // Suffixes start at 1, so course "C101" tries "C101-1", "C101-2" and so on until an unused id
    // is found.
    int previewCount = 1;
    String previewCourseId;
    do {
      previewCourseId = baseCourseId + "-" + previewCount;
      // There is no upper bound; the loop ends only when an id is free. The check and the later
      // insert are separate steps, so two concurrent runs can pick the same id.
      previewCount++;
    } while (courseAlreadyExists(previewCourseId));
    
    return previewCourseId;
  }
    
  /**
   * Determines if a course already exists that has the passed in <code>newCourseId</code>
   * @param newCourseId Course id to look up
   * @return true if a course with that id exists, false otherwise
   * @throws PersistenceException on database access problems
   */
  private boolean courseAlreadyExists(String newCourseId) throws PersistenceException {
    // Rows in any status count, so an id held by a deleted course is also skipped.
    try {
      CourseDbLoaderEx.Default.getInstance()
          .loadByCourseIdIgnoreRowStatus(newCourseId);
      return true;
    }
    catch (KeyNotFoundException e) {
      // Only a missing key means the id is free; other persistence errors propagate to the caller.
      return false;
    }
  }
}
