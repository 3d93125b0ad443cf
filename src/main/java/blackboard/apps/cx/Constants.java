package blackboard.apps.cx;

/**
 * Constants interface for Content Exchange Application. Defines constants
 * used commonly within the Content Exchange Application.
 */
public interface Constants
{
  //
  //---------------------------------------------------------------------------
  //
  /**
   * Command line option used to specify the source or destination course.
   */
  String COURSE_ID = "sessionId";

  /**
   * Command line option used to specify the CxConfig configuration.
   */
  String CONFIG = "config";

  /**
   * Used to specify the extended archive directory path
   */
  String ARCHIVE_DIR = "archive";

}
