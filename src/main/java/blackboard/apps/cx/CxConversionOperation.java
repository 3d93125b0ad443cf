package blackboard.apps.cx;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.impl.CourseLmsIntegrationDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Queued operation that converts courses using CX.
 */
public class CxConversionOperation extends BaseQueuedOperation {

  // the argument names used by CX
  private static final String ARG_CONVERT_MODE = "mode";
  private static final String ARG_INTEGRATION_ID = "integrationId";
  private static final String ARG_COURSE_IDS = "courseIds";

  // the convert modes available
  public enum ConvertMode {
    ALL_COURSES, // course integrated with an LMS integration
    SOME_COURSES; // given a list of courses to convert
    
    public static ConvertMode fromExternalString(String name)
    {
      for(ConvertMode type : values())
      {
        if(type.name().equalsIgnoreCase(name))
        {
          return type;
        }
      }
      return null;
    }
  }

  // the convert mode
  private ConvertMode _convertMode;
  // the LMS integration id
  private Id _integrationId;
  // the list of courses successfully converted
  private List<Course> _successCourses;
  
  private List<Course> _failedCourses; 
  
  // the CX log file
  private Log _auditLog;
  // the map of arguemnts
  protected Map<String, String> _argMap;

  // branding used to format course titles in the task results
  private Branding _brand;

  /**
   * Implementation of BaseQueuedOperation interface, setup the courses and call
   * the convertCourse method to convert each course. Once the courses have been
   * converted, compile the result message for display.
   */
  @Override
  public String execute() {

    // default status
    _status = QueueTask.Status.COMPLETE;
    _successCourses = new ArrayList<Course>();
    _failedCourses = new ArrayList<Course>();

    try
    {
      // prepare the arguments
      parseArgs();

      // the CX log file
      _auditLog = IntegrationUtils.getIntegrationLog();

      // setup the task results formatter
      BrandingManager brandMgr = BrandingManagerFactory.getInstance();
      Context context = ContextManagerFactory.getInstance().getContext();
      _brand = brandMgr.getBrandingByHostNameAndUser(context.getHostName(), context.getUserId());

      // get the list of courses to convert
      List<Course> courseList = getCoursesForConversion();
      // we need to convert each course
      for (Course crs : courseList)
      {
        try
        {
          convertCourse(crs);
          _successCourses.add(crs);
        }
        catch (Exception exc)
        {
          // we failed, change the status, but we continue
          LogServiceFactory.getInstance().logError("Exception", exc);
          // A single course failure marks the task COMPLETE_ERRORS, but the loop goes on with the
          // remaining courses.
          _status = QueueTask.Status.COMPLETE_ERRORS;
          _failedCourses.add(crs);
        }
      }
    }
    catch (Throwable e)
    {
      // a top-level error, kill everything and notify
      LogServiceFactory.getInstance().logError("Exception", e);
      _status = QueueTask.Status.COMPLETE_ERRORS;
      
      // Return the error message that occurred while performing the operation.
      return e.getMessage();
    }

    return buildResultMessage(_successCourses, _failedCourses);
  }

  /**
   * Override point for subclassing, initiate an invocation of CX to
   * convert the course.
   * 
   * @param crs The course to convert.
   * @throws Exception
   */
  protected void convertCourse(Course crs) throws Exception
  {
    // invoke CX to convert the course
    CourseIntegrationManagerEx mgr =  CourseIntegrationManagerExFactory.getInstance();
    mgr.convertCourse(crs.getId(), 
        _auditLog,
        new CourseIntegrationManagerEx.CourseConversionOption[] {
            CourseIntegrationManagerEx.CourseConversionOption.ConvertEpack,
            CourseIntegrationManagerEx.CourseConversionOption.ConvertXlist,
            CourseIntegrationManagerEx.CourseConversionOption.AlreadyMarkedInConversion });
  }

  /**
   * Get the list of courses which are to be converted.
   * 
   * @return List<Course> The list of courses which are to be converted.
   * @throws PersistenceException
   */
  private List<Course> getCoursesForConversion() throws PersistenceException
  {
    List<Id> courseIdList = new ArrayList<Id>();

    // check which mode we're in, either ALL_COURSES
    // or SOME_COURSES
    _convertMode = ConvertMode.fromExternalString(_argMap.get(ARG_CONVERT_MODE));
    // Any mode other than ALL_COURSES, including an unrecognised or missing one that yields null,
    // falls through to the explicit course list.
    if (_convertMode == ConvertMode.ALL_COURSES)
    {
      // get all the courses for this integration
      // first get the integration
      String pkId = _argMap.get(ARG_INTEGRATION_ID);
      _integrationId = Id.generateId(LmsIntegration.DATA_TYPE, pkId);
      // then get all the courses associated with it
      List<CourseLmsIntegration> courseIntegrations = CourseLmsIntegrationDAO.get().loadByIntegrationId(_integrationId);
      // add each entry to the id array
      for (CourseLmsIntegration cms : courseIntegrations)
      {
        courseIdList.add(cms.getCourseId());
      }
    }
    else
    {
      // use a list of courses, we're assuming that the courses have already been created
      // create the list of course ids to convert from the parms
      String[] courseIds = _argMap.get(ARG_COURSE_IDS).split(";");
      // now create the id's and add them to the list
      for (String courseIdStr : courseIds)
      {
        courseIdList.add(Id.generateId(Course.DATA_TYPE, courseIdStr));
      }
    }

    // get the list of courses from the id's and
    // return it for processing
    List<Course> courseList = new ArrayList<Course>();
    for (Id crsId : courseIdList)
    {
      try
      {
        // load ignoring row status so that disabled courses can be reported as failures
        Course crs = CourseDbLoaderEx.Default.getInstance().loadByIdIgnoreRowStatus(crsId);
        // A RowStatus of 0 means an enabled course; any other value skips conversion.
        if (crs.getBbAttributes().getInteger("RowStatus").intValue() != 0)
        {
          LogServiceFactory.getInstance().logError("Course is disabled: " + crsId.toExternalString());
          _failedCourses.add(crs);
        }
        else
        {
          courseList.add(crs);
        }
      }
      catch (KeyNotFoundException e) {
        LogServiceFactory.getInstance().logDebug("Course couldn't be loaded", e);
      }
    }
    return courseList;
  }

  /**
   * Method to construct the message to be displayed in the notification area.
   * The message is constructed using the successful and failed courses.
   * 
   * @param successCourses List of courses that successfully migrated.
   * @param failedCourses List of courses that could not be migrated.
   * @return String The message to be displayed.
   */
  private String buildResultMessage(List<Course> successCourses, List<Course> failedCourses)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("integration");
    StringBuilder results = new StringBuilder();

    for (Course course : successCourses)
    {
      results.append(bundle.getString(getSuccessfulResultKey(), getCourseTitle(course)));
      results.append("\r\n");
    }

    // A blank line separates the failures from the successes; it is added only when there are
    // failures.
    if (failedCourses.size() > 0)
    {
      results.append("\r\n");
      for (Course course : failedCourses)
      {
        results.append(bundle.getString(getFailedResultKey(), getCourseTitle(course)));
        results.append("\r\n");
      }
    }

    results.append("\r\n");
    
    return results.toString();
  }

  /**
   * Get the course title from the specified course object.
   * 
   * @param course The course whose title is needed.
   * @return String The course title.
   */
  private String getCourseTitle(Course course)
  {
    return  _brand.getCourseTitle(course);
  }

  /**
   * Get the resource bundle key for the message to display upon successful course conversion.
   * 
   * @return String The resource bundle key for the successful conversion message.
   */
  protected String getSuccessfulResultKey()
  {
    return "action.course.conversion.success.msg";
  }

  /**
   * Get the resource bundle key for the message to display upon failed course conversion.
   * 
   * @return String The resource bundle key for the failed conversion message.
   */
  protected String getFailedResultKey()
  {
    return "action.course.conversion.failure.msg";
  }

  public String getStatusDetail(String locale)
  {
    StringBuilder statusMessage = new StringBuilder();
    
    // status info on tasks results
    statusMessage.append(getStatusSummary(locale)).append("\r\n");

    // receipt with status 
    statusMessage.append("\r\n");
    // Any status other than COMPLETE, including COMPLETE_ERRORS, produces the failure receipt.
    if (_task.getStatus() == QueueTask.Status.COMPLETE)
    {
      statusMessage.append(buildString(locale, "copy", "email.receipt.complete"));
    }
    else
    {
      statusMessage.append(buildString(locale, "copy", "email.receipt.failure"));
    }
    statusMessage.append("\r\n");

    return statusMessage.toString();
  }

  /**
   * Convenience method to construct the message to be returned as the
   * status summary for the queue task.
   * 
   * @param locale
   * @return The status summary.
   */
  public String getStatusSummary(String locale)
  {
    return buildString(locale, "integration", getSummaryKey());
  }

  /**
   * Return the resource bundle key for the summary text.
   * 
   * @return String The resource bundle key for the summary text.
   */
  protected String getSummaryKey()
  {
    return "queued.course.task.operation.msg";
  }

  /**
   * Create and return the QueueTask for course conversion.
   * 
   * @param integrationId
   * @param courseIds
   * @return QueueTask The task for course conversion.
   * @throws PersistenceException
   */
  public QueueTask createTask(String integrationId, List<Id> courseIds)
      throws PersistenceException
  {
    QueueTask task = new QueueTask();

    // create the arguments
    Map<String,String> args = createArgs(integrationId, courseIds);
    task.setArguments(ObjectSerializer.serializeObject(args));

    // type
    task.setType(getTaskType());
    // Title, this is used as the email subject...
    task.setTitle(getTaskEmailSubject());
    // user id is the current user
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());

    return task;
  }
  
  /**
   * Create the map of arguments used by the task.
   * 
   * @param integrationId
   * @param courseIds list of courses to convert.
   * @return Map<String,String>
   */
  protected Map<String, String> createArgs(String integrationId, List<Id> courseIds)
  {
    Map<String, String> args = new HashMap<String, String>();

    // Tasks built here always use SOME_COURSES; the integration id is stored but ignored in this
    // mode.
    args.put(ARG_CONVERT_MODE, ConvertMode.SOME_COURSES.name());
    args.put(ARG_INTEGRATION_ID, integrationId);
    List<String> courseIdStrs = new ArrayList<String>();
    for (Id courseId : courseIds)
    {
      courseIdStrs.add(courseId.toExternalString());
    }
    args.put(ARG_COURSE_IDS, StringUtil.join(courseIdStrs, ";"));

    return args;
  }
  
  /**
   * Prepare the map of arguments contained by the task.
   */
  protected void parseArgs()
  {
    try
    {
      // the new format
      _argMap = (Map<String, String>)ObjectSerializer.deSerializeObject(_task.getArguments());
      
    }
    catch (PersistenceException e)
    {
      // the old format
      LogServiceFactory.getInstance().logDebug("Parse error", e);
      List<String> args = new ArrayList<String>(Arrays.asList(_task.getArguments().split("\\s+")));
      // An unknown mode word gives null, and the next call then throws a NullPointerException,
      // which execute reports as a top-level error.
      ConvertMode convertMode = ConvertMode.fromExternalString(args.remove(0));
      if (_argMap == null)
      {
        _argMap = new HashMap<String, String>();
      }
      _argMap.put(ARG_CONVERT_MODE, convertMode.name());
      if (convertMode == ConvertMode.ALL_COURSES)
      {
        _argMap.put(ARG_INTEGRATION_ID, args.get(0));
        _argMap.put(ARG_COURSE_IDS, "");
      }
      else
      {
        _argMap.put(ARG_INTEGRATION_ID, "");
        _argMap.put(ARG_COURSE_IDS, StringUtil.join(args, ";"));
      }
    }
  }

  protected QueueTask.Type getTaskType()
  {
    return QueueTask.Type.NG_CONVERT_COURSES;
  }

  protected String getTaskEmailSubject()
  {
    return "integration|conversion.notification.email.subject";
  }
}
