/*
 * Runs a course move from the command line, or from other callers through the static invoke. init
 * parses the options, resolves them to a list of course IDs and builds the MoverConfig with the
 * restore path and log targets. execute then runs invoke with the security manager overridden.
 * invoke appends start and end lines to invoke.log in the move log directory around a Mover run
 * and returns its status. Course IDs come from one source: a course ID, a batch UID, a data source
 * batch UID or a feed file, chosen in that order of precedence.
 */
package blackboard.apps.mover;

import blackboard.apps.cx.util.CxUtil;
import blackboard.base.InitializationException;
import blackboard.cms.xythos.XythosContextUtil;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.Application;
import blackboard.platform.ResultCode;
import blackboard.platform.StatusCode;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * In charge of starting the move process via the command line
 */
public class MoveFileApplication implements Application {

	/**
	 * The ID tag for the Header.
	 */
	private static final int HEADER = 0;

	/**
	 * The ID tag for the Footer (End).
	 */
	private static final int FOOTER = 1;

	/**
	 * Column names accepted as the header line of a feed file; getValidateHeader matches a line
	 * against them exactly.
	 */
	static String[] _bbDataColumnList = { "course_id", "batch_uid" };


  /**
   * The configuration for the move task.
   */
  MoverConfig _moverConfig = null;

  /**
   * The result code for the move task.
   */
  ResultCode _rCode = null;

  /**
   * The status code for the move task.
   */
  StatusCode _sCode = null;

  /**
   * The bundle we use for messages.
   */
	  BbResourceBundle _resBundle;

  /**
   * Initializes the application.
   *
   * @param bbConfig     the configuration.
   * @param args         the array of command-line arguments.
   * @throws InitializationException if something goes wrong.
   */
  public void init(ConfigurationService bbConfig, String[] args)
      throws InitializationException
  {

	  // Option values stay null when not given, while restorePath defaults to an empty string.
	  String strCourse = null;
	    List<String> logList = new ArrayList<String>();
	    String restorePath = "";
	    String strFileName = null;
	    String strBatchID = null;
	    String strDataSource = null;

	    BundleManager bMgr = BundleManagerFactory.getInstance();
	    _resBundle = bMgr.getBundle("snapshot");

	    _sCode = StatusCode.INITIALIZING;

	    // Options b, c, d, f, l and p each take an argument; with error reporting off, unknown
	    // options fall to the default case and are ignored.
	    Getopt opt = new Getopt("Move File", args, "b:c:d:f:l:p:");
	    opt.setOpterr(false);

	    int c = -1;
	    while ((c = opt.getopt()) != -1) {
	      switch (c) {
	      case 'b':
	        strBatchID = opt.getOptarg();
	        break;
	      case 'c':
	        strCourse = opt.getOptarg();
	        break;
	      case 'd':
	        strDataSource = opt.getOptarg();
	        break;
	      case 'f':
	        strFileName = opt.getOptarg();
	        break;
	      case 'l':
	    	  // -l may repeat, and every value becomes one log target.
	    	  logList.add(opt.getOptarg());
	    	  break;
	      case 'p':
	    	  restorePath = opt.getOptarg();
	    	  break;
	      default:
	        break;
	      }
	    }

	    // At least one of the four course sources must be given; otherwise the usage text is
	    // printed and init fails.
	    if (StringUtil.isEmpty(strCourse) &&
	    	      StringUtil.isEmpty(strBatchID) &&
	    	      StringUtil.isEmpty(strDataSource) &&
	    	      StringUtil.isEmpty(strFileName))
	    	    {
	    	      System.out.println(getUsage());
	    	      throw new InitializationException(CxUtil.getBundle().getString("mover.missing.param"));
	    	    }

	    	    try
	    	    {
	    	      // An IllegalArgumentException raised while building the list or the config is
	    	      // reported as an invalid operation, after the usage text is printed.
	    	      List<String> strCourseIdList = getCourseIdList(strCourse, strBatchID, strDataSource, strFileName);
	    	      _moverConfig = new MoverConfig(strCourseIdList, restorePath);
	    	    }
	    	    catch (IllegalArgumentException iae)
	    	    {
	    	      System.out.println(getUsage());
	    	      throw new InitializationException(CxUtil.getBundle().getString("mover.invalid.operation"));
	    	    }

	    	    if (logList.size() > 0)
	    	    {
	    	      for (Iterator<String> iterator = logList.iterator(); iterator.hasNext();)
	    	      {
	    	        _moverConfig.addLog(iterator.next());
	    	      }
	    	    }
	    	    else
	    	    {
	    	      // With no -l option, output goes to the STDOUT target.
	    	      _moverConfig.addLog("STDOUT");
	    	    }

  }

  /**
   * Executes the application.
   *
   * @return  the result code.
   */
  public ResultCode execute()
  {

	// The result starts as FAILURE, so any path that does not reach the success branch reports
	// failure.
	_rCode = ResultCode.FAILURE;
	_sCode = StatusCode.OPERATING;
	// The security manager is overridden only for the duration of invoke; the finally block
	// restores it even when invoke throws.
	XythosContextUtil.overrideSecurityManager(XythosContextUtil.getContext());
	try
	{
	  // The result follows invoke's Status: only Failure is a failed move.
	  if (invoke(_moverConfig) != MoverControl.Status.Failure)
	    _rCode = ResultCode.SUCCESS;
	}
	finally
	{
	  XythosContextUtil.restoreSecurityManager(XythosContextUtil.getContext());
	}

    _sCode = StatusCode.EXITED;
    return _rCode;
  }

  /**
   * Only sets the status code to ABORTING.
   */
  public void abort()
  {
	  _sCode = StatusCode.ABORTING;
  }

  public StatusCode getStatusCode()
  {
	  return _sCode;
  }

  private static String getUsage()
  {
    return CxUtil.getBundle().getString("mover.usage");
  }

  /**
   * Invokes the move.
   * @param config the configuration information for the move.
   * @return the status code (success or failure) of the operation.
   */
  public static final MoverControl.Status invoke(MoverConfig config)
  {
    // The result stays Failure unless Mover.execute returns normally, which includes the case
    // where it throws a MoverException.
    MoverControl.Status operationResult = MoverControl.Status.Failure;
    File invokeLog = null;
    BufferedWriter bWriter = null;
    // Computed once, so the start and completion lines of one run carry the same bracketed start
    // time; the completion line adds the end time.
    String strDate = "[" + getCurrentTime() + "]";
    try
    {
      // Any failure while preparing the invoke log is ignored, and the move still runs.
      invokeLog = new File(CxUtil.getMoveLogDir() + File.separator + "invoke.log");
      FileUtil.createNewFile(invokeLog,true);
    }
    catch (Exception e)
    {
      // Failing to create the invoke log must not stop the move.
    }
    if (invokeLog != null)
    {
      synchronized (invokeLog)
      {
        try
        {
          // Opened in append mode, so each run adds lines and earlier runs are kept.
          bWriter = new BufferedWriter(new FileWriter(invokeLog.getAbsolutePath(),true));
          bWriter.write(strDate);
          bWriter.write(" Execution started using: ");
          bWriter.write(config.toString());
          bWriter.newLine();
        }
        catch (Exception e)
        {
          // Errors writing the invoke log are ignored.
        }
        finally
        {
          // Flushing and closing in finally releases the file even when a write throws.
          if (bWriter != null)
          {
            try
            {
              bWriter.flush();
              bWriter.close();
            }
            catch (IOException ioe)
            {
              // Last chance we have to try an close the writer.
            }
          }
        }
      }
    }
    try
    {
      // A MoverException is printed with its stack trace to standard output and leaves the result
      // as Failure; other exceptions are not caught here and skip the completion line.
      Mover mover = new Mover(config);
      operationResult = mover.execute();
    }
    catch (MoverException cxe)
    {
      System.out.println(cxe.getMessage());
      StringWriter sw = new StringWriter();
      cxe.printStackTrace(new PrintWriter(sw));
      System.out.println(sw.toString());
    }
    if (invokeLog != null)
    {
      synchronized (invokeLog)
      {
        try
        {
          // A new writer is opened because the first one was closed after the start line.
          bWriter = new BufferedWriter(new FileWriter(invokeLog.getAbsolutePath(),true));
          bWriter.write(strDate);
          // Any status other than Failure counts as successful here, the same test execute and the
          // queued operation use.
          boolean bSuccess = operationResult != MoverControl.Status.Failure;
          bWriter.write((bSuccess ? " Successful" : " Failed") + " execution completed at ");
          bWriter.write(getCurrentTime());
          bWriter.newLine();
          bWriter.newLine();
        }
        catch (Exception e)
        {
          // Errors writing the invoke log are ignored.
        }
        finally
        {
          if (bWriter != null)
          {
            try
            {
              bWriter.flush();
              bWriter.close();
            }
            catch (IOException ioe)
            {
              // Last chance we have to try an close the writer.
            }
          }
        }
      }
    }
    return operationResult;
  }

  /**
   * Build and return the current time as a String
   * @return String representing the current time
   */
  private static final String getCurrentTime()
  {
    // Local time with its zone, formatted with a new SimpleDateFormat on each call, so no
    // formatter instance is shared between threads.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    return sdf.format(new Date(System.currentTimeMillis()));
  }

  private List<String> getCourseIdList (String strCourse, String strBatchID, String strDataSource, String strFileName)
  throws InitializationException
{
  // Only the first non-empty source is used and the rest are ignored; an empty list comes back
  // only when all four are empty, which init already rules out.
  if (StringUtil.notEmpty(strCourse))
  {
    return getCourseIdsByCourseId(strCourse);
  }
  else if (StringUtil.notEmpty(strBatchID))
  {
    return getCourseIdByBatchUid(strBatchID);
  }
  else if (StringUtil.notEmpty(strDataSource))
  {
    return getCourseIdsByDataSource(strDataSource);
  }
  else if (StringUtil.notEmpty(strFileName))
  {
    return getCourseIdsFromFeedFile(strFileName);
  }

  return Collections.emptyList();
}

private List<String> getCourseIdsByCourseId(String strCourse) throws InitializationException
{
  try
  {
    // The load only checks that the course exists; a missing course or any other failure becomes
    // an InitializationException with the cause's message, and the given ID is returned as is.
    CourseDbLoader.Default.getInstance().loadByCourseId(strCourse);
    return CollectionUtils.toList(new String[] { strCourse });
  }
  catch (Exception exc)
  {
    throw new InitializationException(exc.getMessage());
  }
}

private List<String> getCourseIdByBatchUid(String strBatchID) throws InitializationException
{
  try
  {
    // Maps a batch UID to its course ID, so the list has exactly one entry.
    Course course = CourseDbLoader.Default.getInstance().loadByBatchUid(strBatchID);
    return CollectionUtils.toList(new String[] { course.getCourseId() });
  }
  catch (Exception exc)
  {
    throw new InitializationException(exc.getMessage());
  }
}

private List<String> getCourseIdsByDataSource(String strDataSource) throws InitializationException
{
  try
  {
    List<String> courseIds = new ArrayList<String>();
    // Every course of the data source is included; a data source with no courses yields an empty
    // list.
    List<Course> courses = CourseDbLoader.Default.getInstance().loadByDataSourceBatchUid(strDataSource);
    for (Iterator<Course> itCrs =  courses.iterator(); itCrs.hasNext(); )
    {
      Course crsInt = itCrs.next();
      courseIds.add(crsInt.getCourseId());
    }
    return courseIds;
  }
  catch (Exception exc)
  {
    throw new InitializationException(exc.getMessage());
  }
}

/**
 * Reads a feed file line by line: blank lines and a header marker are skipped, a footer marker
 * ends the read, and the first other line must be course_id or batch_uid, which decides how each
 * later line is looked up.
 */
private List<String> getCourseIdsFromFeedFile(String strFileName) throws InitializationException
{
  List<String> courseIdList = new ArrayList<String>();
  Reader dataFileReader = null;
  String tmpLine = null;

  try
  {
    dataFileReader = FileUtil.getPreparedFileReader(new File(strFileName));
    LineNumberReader src = new LineNumberReader(dataFileReader);

    boolean isCourseId = false;
    boolean isBatchUId = false;
    boolean isSet = false;

    while ((tmpLine = src.readLine()) != null)
    {
      if (tmpLine.length() == 0)
      {
        continue;
      }
      // Reserved lines are checked before the column header, so marker lines never count as the
      // header or as data.
      int lReserved = isLineReserved(tmpLine);

      // Skip the file header line, stop at the footer line.
      if (lReserved >= 0) {
        if (lReserved == HEADER)
          continue;
        break;
      }
      else
      {
        // The column header is accepted only once; after it, a later line reading course_id or
        // batch_uid is treated as data.
        if (!isSet && (getValidateHeader(tmpLine).equalsIgnoreCase("course_id")))
        {
          isCourseId = true;
          isSet = true;
          continue;
        }

        if (!isSet && (getValidateHeader(tmpLine).equalsIgnoreCase("batch_uid")))
        {
          isBatchUId = true;
          isSet = true;
          continue;
        }

        String strTmp = null;
        try {
          Course crs = null;
          if (isCourseId)
          {
            // Lines are trimmed before lookup, so surrounding spaces in the file do not matter.
            strTmp = tmpLine.trim();
            crs = CourseDbLoader.Default.getInstance().loadByCourseId(strTmp);
          }
          else if (isBatchUId)
          {
            strTmp = tmpLine.trim();
            crs = CourseDbLoader.Default.getInstance().loadByBatchUid(strTmp);
          }
          courseIdList.add(crs.getCourseId());
        }
        catch (KeyNotFoundException exc)
        {
          // An unknown ID or batch UID is reported on standard output and skipped, so one bad line
          // does not stop the rest of the file.
          System.out.println(strTmp + "is not exist.");
        }
      }
    }
  }
  catch (FileNotFoundException exc)
  {
    // A missing file and other read errors are both printed and rethrown as
    // InitializationException with bundle messages; any other exception keeps its own message.
    System.out.println(_resBundle.getString("stream.msg.io"));
    throw new InitializationException(_resBundle.getString("stream.msg.io"));
  }
  catch (IOException exc)
  {
    System.out.println(_resBundle.getString("stream.err.io"));
    throw new InitializationException(_resBundle.getString("stream.err.io"));
  }
  catch (Exception exc)
  {
    throw new InitializationException(exc.getMessage());
  }
  finally
  {
    // The reader is closed whether reading succeeded or failed.
    close(dataFileReader);
    dataFileReader = null;
  }
  return courseIdList;
}

/**
 * Closing accepts null and never throws: an IOException is only logged as a warning.
 */
protected void close(Reader reader) {
  if (reader == null)
    return;
  try {
    reader.close();
  }
  catch (IOException io)
  {
    LogServiceFactory.getInstance().logWarning(_resBundle.getString("stream.err.io"), io);
  }
}

/**
 * Returns the column name for an exact, case-sensitive match of the whole line, or null when none
 * matches; surrounding spaces prevent a match.
 */
private String getValidateHeader(String line)
{
  String strValidateHeader = null;

  for (int val = 0; val < _bbDataColumnList.length; val++)
  {
    if (_bbDataColumnList[val].equals(line))
    {
      strValidateHeader = _bbDataColumnList[val];
      break;
    }
  }
  return strValidateHeader;
}

private int isLineReserved(String val)
{
  // Markers can appear anywhere in the line; the header test comes first, so a line with both
  // markers counts as the header.
  if (val.indexOf("***FileHeader") != -1)
    return HEADER;
  if (val.indexOf("***FileFooter") != -1)
  {
    return FOOTER;
  }

  return -1;
}
}
