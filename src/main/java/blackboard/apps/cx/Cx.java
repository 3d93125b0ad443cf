package blackboard.apps.cx;

import blackboard.apps.cx.util.CxUtil;
import blackboard.base.InitializationException;
import blackboard.platform.Application;
import blackboard.platform.ResultCode;
import blackboard.platform.StatusCode;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Main class for the Content Exchange Application.  Accepts command line
 * arguments from the Bb Config Client for the purpose of performing import,
 * export, archive and restore operations.
 */
public class Cx implements Application
{
  //
  //---------------------------------------------------------------------------
  //
  /**
   * Holds data supplied by command line options.
   */
  CxConfig         _cxConfig = null;

  /**
   * Holds a copy of the result code returned from successful execution.
   */
  ResultCode       _rCode = null;

  /**
   * Holds a copy of the running status code.
   */
  StatusCode       _sCode = null;


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Class used to hold an Area and an id (that belongs to the Area)
   */
  private static class AreaAndId
  {
    //
    //-------------------------------------------------------------------------
    //
    /**
     * The area.
     */
    public CxConfig.Area _eArea = null;

    /**
     * The id within the area, or null for the whole area.
     */
    public String        _strId = null;


    //
    //-------------------------------------------------------------------------
    //
    /**
     * Constructor
     */
    public AreaAndId(CxConfig.Area eArea, String strId)
    {
      // Stores the pair as given. A null _strId means the whole area, and processAreasAndIds only
      // produces that when the entry has no '='.
      _eArea = eArea;
      _strId = strId;
    }
  }



  //
  //---------------------------------------------------------------------------
  //
  /**
   * When this method is called it is the Platform's way of determining if
   * the application can run and if so to initialize the application with
   * the list of command line arguments.  This method is responsible for
   * writing the logic needed to validate the arguments passed in and to
   * get the necessary information it needs to run.
   *
   * @param config Configuration service
   * @param args Arguments passed in from the Configuration Client
   * @throws blackboard.base.InitializationException Thrown if an initialization error occurs
   */
  public void init(ConfigurationService config, String[] args)
    throws InitializationException
  {
    //
    // The command line arguments may contain the following
    // (c, f and o are required):
    //   c - The course ID
    //   f - The file path
    //   a - Archive the package
    //   o - Operation, see CxConfig.Operation
    //   p - Path (folder) within the course when restoring
    //   l - Name of log file ("STDOUT" or "STDERR" implies to command line)
    //   i - Objects to include in the package  (default is ALL),
    //       see CxConfig.Area strings
    //   x - Objects to exclude from the package (default is None),
    //       see CxConfig.Area strings

    //
    String         strCourse = null;
    String         strFileName = null;
    List<String>   includeList = new ArrayList<String>();
    List<String>   excludeList = new ArrayList<String>();
    String         strOperation = null;
    List<String>   logList = new ArrayList<String>();
    String         restorePath = "";
    boolean        archiveCSItems = false;

    //
    _sCode = StatusCode.INITIALIZING;

    //
    // Initialize GetOpt for command line processing
    //
    Getopt         opt = new Getopt("Content eXchange", args, "c:f:i:l:o:x:p:a:");
    // With error reporting off, Getopt prints nothing for an unknown option or a missing argument.
    // It returns '?' instead, and the default branch drops it, so bad options are ignored rather
    // than rejected.
    opt.setOpterr(false);

    //
    // Process all the options
    //
    int            c = -1;
    // Every letter in "c:f:i:l:o:x:p:a:" is followed by a colon, so every option takes an
    // argument. getopt returns -1 once the options run out.
    while ((c = opt.getopt()) != -1)
    {
      switch (c)
      {
        // Only the text "true", in any case, sets the flag. "-a yes" or "-a 1" leaves it false.
        // The flag is only used for EXPORT and ARCHIVE.
        case 'a':
          //
          // Save the archival flag.
          //
          archiveCSItems = opt.getOptarg().equalsIgnoreCase("true");
          break;

        // Repeating -c, -f or -o keeps only the last value given.
        case 'c':
          //
          // Save off the course id
          //
          strCourse = opt.getOptarg();
          break;

        case 'f':
          //
          // Save off the file name
          //
          strFileName = opt.getOptarg();
          break;

        // -i and -x may repeat. Each value is kept whole here and split on commas later in
        // processAreasAndIds.
        case 'i':
          //
          // Save off the inclusion list
          //
          includeList.add(opt.getOptarg());
          break;

        // Each -l adds another log destination, in the order given on the command line.
        case 'l':
          //
          // Save off the log list
          //
          logList.add(opt.getOptarg());
          break;

        case 'o':
          //
          // Save off the operation
          //
          strOperation = opt.getOptarg();
          break;

        case 'p':
          //
          // Save the path (folder) within the course if restoring to a folder.
          //
          restorePath = opt.getOptarg();
          // An empty -p keeps the default "". Backslashes become forward slashes, so "Unit1\Week2"
          // is stored as "Unit1/Week2". The path only reaches the config for import and restore.
          if( StringUtil.notEmpty(restorePath) )
            restorePath = opt.getOptarg().replace('\\','/');
          break;

        case 'x':
          //
          // Save off the exclusion list
          //
          excludeList.add(opt.getOptarg());
          break;

        default:
          break;
      }
    }

    //
    // Validate that required parameters were passed in
    //
    if ((strOperation == null) || (strCourse == null) || (strFileName == null))
    {
      //
      // Command line didn't supply the minimum required
      // so dump usage instructions and fail initialize
      //
      System.out.println(getUsage());
      // Usage text goes to standard output before the exception, so a command-line caller sees
      // both.
      throw(new InitializationException(CxUtil.getBundle().getString("cx.missing.param")));
    }

    //
    // Create a CxConfig using the command line values passed in.
    //
    try
    {
      // The operation is upper-cased before lookup, so "export" and "Export" both match. An
      // unknown name throws IllegalArgumentException, which the catch below turns into an
      // InitializationException. Only ARCHIVE and EXPORT take the archive flag. Every other
      // operation takes the restore path instead, so -a has no effect on an import and -p none on
      // an export.
      CxConfig.Operation op = CxConfig.Operation.fromFieldName(strOperation.toUpperCase());
      if( op == CxConfig.Operation.ARCHIVE || op == CxConfig.Operation.EXPORT)
      {
        //
        // Exporting or Archiving
        //
        _cxConfig = new CxConfig(op, strCourse, strFileName, archiveCSItems);
      }
      else
      {
        //
        // Importing or Restoring
        //
        _cxConfig = new CxConfig(op, strCourse, strFileName, restorePath);
      }
    }
    catch (IllegalArgumentException iae)
    {
      //
      // The value passed for the operation was invalid.
      //
      System.out.println(getUsage());
      throw(new InitializationException(CxUtil.getBundle().getString("cx.invalid.operation"), iae));
    }

    //
    // Add any and all log destinations from the command line
    //
    if (!logList.isEmpty())
    {
      // An empty log list falls through to the STDOUT default, so the config always ends up with
      // at least one log destination.
      for (String logFile : logList)
      {
        _cxConfig.addLog(logFile);
      }
    }
    else
    {
      //
      // No log destinations passed in, so use STDOUT.
      //
      _cxConfig.addLog("STDOUT");
    }

    //
    // Configure with the host name
    //
    String        hostName = config.getBbProperty("remote.access.domain");
    _cxConfig.setHostName(hostName);

    // Set after the config is built, so the command-line flag is in place before invoke runs.
    _cxConfig.setIsCommandLineRequest( true );
    //
    // If it is not ARCHIVE and RESTORE then we need to process the inclusion and exclusions.
    //
    if( (_cxConfig.getOperation() != CxConfig.Operation.ARCHIVE) &&
        (_cxConfig.getOperation() != CxConfig.Operation.RESTORE)
     )
    {
      //
      // Process the includes and excludes.
      //
      try
      {
        // ARCHIVE and RESTORE skip this whole block, so any -i or -x options given with them are
        // parsed by Getopt but never applied.
        List<AreaAndId> list = null;
        //
        // If my include list is empty, then assume user wants to include all.
        //
        if (includeList.isEmpty())
        {
          // Having no -i at all means everything is included. Exclusions below still apply, so "-x
          // A" alone means everything except A.
          _cxConfig.includeArea(CxConfig.Area.ALL);
        }
        else
        {
          // An entry with ids adds each id as a single object. An entry without ids adds its whole
          // area.
          list = processAreasAndIds(includeList);
          for (AreaAndId areaAndId : list)
          {
            // Get the Area
            if (areaAndId._strId == null)
              _cxConfig.includeArea(areaAndId._eArea);
            else
            {
              _cxConfig.includeObject(areaAndId._eArea, areaAndId._strId);
            }
          }
        }

        //
        // Process the exclusions
        //
        list = processAreasAndIds(excludeList);
        // Exclusions are applied after all inclusions. With no -x the list is empty and the loop
        // does nothing.
        for (AreaAndId areaAndId : list)
        {
          if (areaAndId._strId == null)
            _cxConfig.excludeArea(areaAndId._eArea);
          else
          {
            _cxConfig.excludeObject(areaAndId._eArea, areaAndId._strId);
          }
        }
      }
      catch (Exception e)
      {
        // Any failure while parsing or applying areas, including an area name stringToArea
        // rejects, is reported as a failed initialization after the usage text.
        System.out.println(getUsage());
        throw(new InitializationException(e));
      }
    }
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * When this method is called it is the Platform's way of telling the
   * application to fire up the logic that will cause it to perform
   * whatever functionality it was written to provide. This method
   * should be written in a way that it can be run in an independent
   * thread.
   *
   * @return blackboard.platform.ResultCode Result code
   */
  public ResultCode execute()
  {
    //
    // Default to failure
    //
    _rCode = ResultCode.FAILURE;
    // The status is set to OPERATING before invoke runs, so getStatusCode reports a running job
    // while the operation is in progress.
    _sCode = StatusCode.OPERATING;

    //
    // Invoke the operation synchronously.
    //
    // The result follows the Status that invoke returns: only Failure is a failed run.
    if (invoke(_cxConfig) != CxControl.Status.Failure)
      _rCode = ResultCode.SUCCESS;
    _sCode = StatusCode.EXITED;

    return(_rCode);
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Informs the application that it needs to abort processing because the
   * Platform has received a shutdown request from the System Administrator.
   */
  public void abort()
  {
    // This only records the ABORTING status. Nothing in execute or invoke reads it.
    _sCode = StatusCode.ABORTING;
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Returns the current running status of the application.
   * This can be one of four types:
   * INITIALIZING - Application is initializing.
   * OPERATING - Application is operating normally.
   * ABORTING - Application was forced to terminate.
   * EXITED - Application has finished, either by completing
   * normally or because it was forced to terminate.
   *
   * @return blackboard.platform.StatusCode Status code
   */
  public StatusCode getStatusCode()
  {
    return(_sCode);
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Returns the usage text.
   *
   * @return String Usage text
   */
  private static String getUsage()
  {
    //
    // Give the user feedback if their request failed.
    //
    return(CxUtil.getBundle().getString("cx.usage"));
  }

  //
  //---------------------------------------------------------------------------
  //
  /**
   * Processes a list of items (in 'string' format) and returns a list of
   * <code>AreaAndId</code> objects.  The format of the 'string' is a comma
   * separated list of entries of the form:
   * <p>
   * area[=id[+id...]]
   * <p>
   * Where:<br>
   *   <b>area</b> - A valid Area string (see CxConfig).<br>
   *   <b>id</b> - ID of the object (e.g. CRS_XXXX)
   *
   * @param  list List of 'string' items to process
   *
   * @return List of resulting <code>AreaAndId</code> objects
   *
   * @throws IllegalArgumentException Thrown if a bad parameter is passed
   */
  private static List<AreaAndId> processAreasAndIds(List<String> list)
    throws IllegalArgumentException
  {
    // Each input string is split on ',' into entries of the form area[=id[+id...]]. For example,
    // the list ["A=1+2,B"] gives (A,"1"), (A,"2"), (B,null). StringTokenizer skips empty tokens,
    // so "A,,B" gives two entries. "A=" gives no entry at all, because its empty id list yields no
    // tokens.
    List<AreaAndId>         newList = new ArrayList<AreaAndId>();
    for (String strAreas : list)
    {
      StringTokenizer tokAreas = new StringTokenizer(strAreas, ",");
      while (tokAreas.hasMoreTokens())
      {
        //
        // Store the area
        //
        String strArea = tokAreas.nextToken();

        //
        // Check for an ID
        //
        String         strIds = null;
        int            idxEquals = -1;
        // Only the first '=' splits the entry, so "A=x=y" gives area "A" and id "x=y".
        idxEquals = strArea.indexOf("=");
        if (idxEquals == -1)  // No ID exists with the Area
        {
          strIds = null;
        }
        else  // Found an '='
        {
          strIds = strArea.substring(idxEquals + 1);
          strArea = strArea.substring(0, idxEquals);
        }

        //
        // Convert to Enumeration
        //
        CxConfig.Area eArea = CxConfig.stringToArea(strArea);

        //
        // Does this area have specific ids ?
        //
        if (strIds != null)
        {
          //
          // Process the '+' separated list of ids
          //
          String strId = null;

          // Tokenize and process the ids.
          StringTokenizer tokIds = new StringTokenizer(strIds, "+");
          while (tokIds.hasMoreTokens())
          {
            strId = tokIds.nextToken();
            // One AreaAndId is added per '+'-separated id, all sharing the same area. Duplicate
            // ids are kept.
            newList.add(new AreaAndId(eArea, strId));
          }
        }
        else
        {
          //
          // Just add an id of null which implies this is the whole area.
          //
          newList.add(new AreaAndId(eArea, null));
        }
      }
    }
    // The result is in input order: strings first, then entries, then ids.
    return(newList);
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * This method is the main entry point for various Blackboard Commands. Each module or command can call 'Cx'
   * and return individual status codes. This method can be called from outside of Cx.
   *
   * @param  cxConfig The Content Exchange Configuration instance.
   *
   * @return the Status of the operation (Status.Failure, Status.Success, etc.)
   */
  public static final CxControl.Status invoke(CxConfig cxConfig)
  {
    // The default is Failure, so a CxException leaves the result as Failure for both the log line
    // and the caller.
    boolean         bSuccess = false;
    CxControl.Status operationResult = CxControl.Status.Failure;

    // Dump start to invoke.log (Check file system first)
    File invokeLog = null;
    BufferedWriter writer = null;
    // The timestamp is taken once and written at the start of both log lines, so the start and end
    // lines of one run share the same bracketed tag.
    String        strDate = "[" + getCurrentTime() + "]";

    try {
      // If the log directory lookup throws, invokeLog stays null and all invoke.log writing is
      // skipped. If only file creation throws, invokeLog is already set and the writes are still
      // attempted.
      invokeLog = new File(CxUtil.getBaseLogDir() + File.separator + "invoke.log");
      FileUtil.createNewFile(invokeLog,true);
    } catch(Exception ex) {
      // ignore
    }

    if(invokeLog != null) {
      // Each block opens the file in append mode and closes it again, so the start line is on disk
      // even if the operation later fails.
      synchronized(invokeLog) {
        try {
          // Initialize
          writer = new BufferedWriter(new FileWriter(invokeLog.getAbsolutePath(), true));
          // log it!
          writer.write(strDate);
          writer.write(" Execution started using: ");
          // The line records the config's own toString, written before any work starts.
          writer.write(cxConfig.toString());
          writer.newLine();
        } catch (Exception ignored) {
          // Just ignore it :-)
        } finally {
          // Cleanup
          if (writer != null) {
            try {
              // flush and close run in finally, so the writer is released even if a write throws.
              // Any error here is swallowed and does not affect the operation.
              writer.flush();
              writer.close();
            } catch (IOException ioe) {
              // ignore
            }
          }
        }
      }
    }

    //
    // Surround the operation with try{}catch{} and keep its result if we complete it.
    //
    try
    {
      // isIncoming selects the direction. Import and restore go to Importer, export and archive to
      // Exporter.
      if (cxConfig.getOperation().isIncoming())
      {
        //
        // Operation is import or restore
        //
        final Importer  importer = new Importer(cxConfig);
        // The importer's own status becomes the return value.
        operationResult = importer.execute();
      }
      else
      {
        //
        // Operation is export or archive
        //
        final Exporter  exporter = new Exporter(cxConfig);
        operationResult = exporter.execute();
      }
    }
    catch(CxException cxe)
    {
      // Extract specifics to the console
      System.out.println(cxe.getMessage());
      // Only CxException is caught. It is reported on standard output with its stack trace, and
      // the result stays Failure. Any other exception leaves the method without writing the
      // completion line.
      StringWriter    sw = new StringWriter();
      cxe.printStackTrace(new PrintWriter(sw));
      System.out.println(sw.toString());
    }

    // Dump complete to invoke.log
    if(invokeLog != null) {
      synchronized(invokeLog) {
        try {
          // Initialize
          writer = new BufferedWriter(new FileWriter(invokeLog.getAbsolutePath(), true));
          // log it!
          writer.write(strDate);
          // Any status other than Failure is logged as "Successful".
          bSuccess = (operationResult != CxControl.Status.Failure);
          writer.write(((bSuccess)?" Successful":" Failed") + " execution completed at ");
          writer.write(getCurrentTime());
          writer.newLine();
          // The blank line separates one run's pair of lines from the next in invoke.log.
          writer.newLine();
        } catch (Exception ignored) {
          // Just ignore it :-)
        } finally {
          // Cleanup
          if (writer != null) {
            try {
              writer.flush();
              writer.close();
            } catch (IOException ioe) {
              // ignore
            }
          }
        }
      }
    }
    // This returns the importer's or exporter's status. Cx.execute does not look at it.
    return(operationResult);
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Returns formatted current date and time;
   *
   * @return A formatted date tag
   */
  private static final String getCurrentTime()
  {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe and invoke
    // is static and callable from outside. The pattern gives year-month-day, 24-hour time and the
    // time zone name.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    return(formatter.format( new Date(System.currentTimeMillis()) ));
  }

}
