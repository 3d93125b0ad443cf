package blackboard.apps.cx;

import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.ux.util.LogUtil;
import blackboard.base.InitializationException;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.Application;
import blackboard.platform.ResultCode;
import blackboard.platform.StatusCode;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.FileUtil;

import gnu.getopt.Getopt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The CxBatch class reads the course package files found in the
 * BBML_EXPORT/course_data directory below a given export directory
 * and restores each of them as a new course.
 * It validates the input parameters
 * and produces a log file that describes which courses were
 * successfully imported and which courses failed to import.
 *
 * Validations performed:
 * 1) The directory name parameter is provided.
 * 2) The course package directory exists and can be listed.
 * 3) Check destination course exists.
 */
public class CxBatch
          implements Application
{
  //
  // - - - - - - - - - - - - - - - - - - - - - - - M E M B E R - - F I E L D S - - - - - - - - - - - - - - - - - - - - -
  //

  /**
   * Course package file extension.
   */
  public static final String  COURSE_PKG_EXT = ".zip";

  /**
   * Directory holding the course packages.
   */
  public static final String  COURSE_DIR = "course_data";

  /**
   * Directory the imported packages are moved to.
   */
  public static final String  ARCHIVE_DIR = "archive";

  /**
   * Export directory name.
   */
  public static final String  BBML_EXPORT = "BBML_EXPORT";

  /**
   * Import log file name.
   */
  public static final String  LOG_FILE = "ML-Import.log";

  /**
   * Error log file name.
   */
  public static final String  ERROR_LOG_FILE = "content-exchange-log.txt";

  /**
   * Separator line for the console output.
   */
  public static final String  SEPARATE_LINE =
    "__________________________________________________________________________________________";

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

  /**
   * Bb Export directory name
   */
  String           _strDirectoryName = null;

  /**
   * Log destinations from the command line.
   */
  List<String>     _logList = new ArrayList<String>();


  //
  // - - - - - - - - - - - - - - - - - - - - - - - C O N S T R U C T O R - - - - - - - - - - - - - - - - - - - - - - - -
  //

  //
  //---------------------------------------------------------------------------
  //
  /**
   * Default constructor
   */
  public CxBatch()
  {}


  //
  // - - - - - - - - - - - - - - - - - - - - - - - M E T H O D - - S E C T I O N - - - - - - - - - - - - - - - - - - - -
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
    // Log the running status as 'initializing'
    //
    _sCode = StatusCode.INITIALIZING;

    //
    // Initialize GetOpt for command line processing
    //
    Getopt         opt = new Getopt("ML Conversion Import", args, "f:l:");
    // Unknown options and missing arguments return '?' silently and are dropped by the default
    // branch.
    opt.setOpterr(false);

    //
    // Process all the options
    //
    int            c = -1;
    while ((c = opt.getopt()) != -1)
    {
      switch (c)
      {
        // Repeating -f keeps only the last folder.
        case 'f':
          //
          // Save off the folder name
          //
          _strDirectoryName = opt.getOptarg();
          break;

        // Each -l adds a destination. The same list is copied into every per-course config built
        // in execute.
        case 'l':
          //
          // Save off the log list
          //
          _logList.add(opt.getOptarg());
          break;

        default:
          break;
      }
    }


    //
    // Validate the parameters
    // Check that the directory name was provided
    //
    if ( _strDirectoryName == null )
    {
        //
        //
        // user didn't supply the minimum required
        // so dump usage instructions and failed initialize
        //
        System.out.println(getUsage());

        // Only -f is required. Without it, the usage text is printed and initialization fails.
        throw(new InitializationException("The required parameters \"directory name\" were not provided."));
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
    _sCode = StatusCode.OPERATING;

    //
    // Generate the course package directory path name
    //
    String coursePackageDirName =
      _strDirectoryName + File.separator + BBML_EXPORT + File.separator + COURSE_DIR;
    // For example, "-f /data/exp" gives /data/exp/BBML_EXPORT/course_data.
    File coursePackageDir = new File( coursePackageDirName );

    // Each early exit below sets EXITED but returns the FAILURE set at the top of execute.
    if( !coursePackageDir.exists() )
    {
        System.out.println("The directory " + coursePackageDirName +
            " doesn't exists. No courses/organizations imported.");
        _sCode = StatusCode.EXITED;
        //
        // Exit, return FAILURE
        //
        return _rCode;
    }

    //
    // Make sure that coursePackageDir is a directory
    //
    if( !coursePackageDir.isDirectory() )
    {
        System.out.println(coursePackageDirName +
        " is not a directory. No courses/organizations imported.");
        _sCode = StatusCode.EXITED;
        //
        // Exit, return FAILURE
        //
        return _rCode;
    }

    //
    // Get the list of course package names
    //
    String[] coursePackageNameList;
    try
    {
        // list returns bare entry names, not full paths. It returns null if the path cannot be
        // read as a directory.
        coursePackageNameList = coursePackageDir.list();
    }
    catch( SecurityException se )
    {
        System.out.println("Failed to access the directory " + coursePackageDirName +
        ". No courses/organizations imported.");
        _sCode = StatusCode.EXITED;
        //
        // Exit, return FAILURE
        //
        return _rCode;        
    }

    // Null covers an I/O error while listing. Zero covers an empty directory. Both are treated as
    // nothing to import.
    if( null == coursePackageNameList ||
        0 == coursePackageNameList.length )
    {
        System.out.println("There are no course package files in the source directory " + coursePackageDirName +
        ". No courses/organizations imported.");
        _sCode = StatusCode.EXITED;
        //
        // Exit, return FAILURE
        //
        return _rCode;
    }

    //
    // Create a course loader to resolve the destination for the imported course
    //
    BbPersistenceManager bbDbPm = PersistenceServiceFactory.getInstance().
      getDbPersistenceManager();
    CourseDbLoader loader = null;
    Connection     conn = null;

    try
    {
        // The loader and connection are obtained once and reused for every existence check in the
        // loop below.
        loader = (CourseDbLoader) bbDbPm.getLoader("CourseDbLoader");
        conn = ((DatabaseContainer)
          bbDbPm.getContainer()).getBbDatabase().getConnectionManager()
                                .getConnection();
        // Auto-commit is turned on because the connection is used only for existence lookups.
        conn.setAutoCommit(true);
    }
    catch (Exception e)
    {
        System.out.println("Failed to connect to the database." +
        " No courses/organizations imported.");
        _sCode = StatusCode.EXITED;
        //
        // Exit, return FAILURE
        //        
        return _rCode;
    }

    //
    // Print out the beginning information
    //
    String totalCourses = Integer.valueOf(coursePackageNameList.length).toString();


    // The total counts every directory entry, including non-.zip files that the loop skips. So the
    // "n/total" lines can end below the total even when every package succeeds.
    System.out.println( totalCourses + " courses to be imported (total count includes any Organizations)" + "\n" );
    System.out.println( "Begin Course/Organization data import" + "\n" );
    System.out.println( SEPARATE_LINE + "\n" );

    String log_file_path = null;

    try
    {
        // If the log directory cannot be found, the path stays null and LogUtil is constructed
        // with null.
        log_file_path = CxUtil.getBaseLogDir() + File.separator + LOG_FILE;
    }
    catch (Exception ignored)
    {
    } 

    // The non-null checks on conversionLog below never fail, since it is always assigned here.
    LogUtil conversionLog = new LogUtil(log_file_path);

    // Imported course file move to the archive folder
    // Create the directory if it's not exists
    //
    File archiveDir = new File( _strDirectoryName +
        File.separator + BBML_EXPORT +
        File.separator + ARCHIVE_DIR +
        File.separator + COURSE_DIR );
    // The archive folder is <dir>/BBML_EXPORT/archive/course_data. The flag is true only if the
    // folder already exists or mkdirs succeeds. A SecurityException leaves it false, so imports
    // still run but packages stay in place.
    boolean archiveDirCreated = false;
    try
    {
        if( archiveDir.exists() )
        {
            archiveDirCreated = true;
        }
        else
        {
            archiveDirCreated = archiveDir.mkdirs();
        }
    }
    catch( SecurityException se )
    {
        // Can't create the archive directory
    }

    //
    // Iterating existing course package names, importing all
    // or failed report erros
    int numCoursesImported = 0;
    Course course = null;
    // Each package is handled on its own. Every failure path ends that entry and moves on, so one
    // bad package never stops the batch.
    for( int i = 0; i < coursePackageNameList.length; i++ )
    {
        //
        // Skip files that are not course packages
        //
        int idxExt = coursePackageNameList[i].toLowerCase().lastIndexOf( COURSE_PKG_EXT );
        // The search runs on the lowercased name, so "A.ZIP" matches. lastIndexOf finds ".zip"
        // anywhere in the name, not only at the end, so "c1.zip.bak" is taken as course "c1".
        if( -1 == idxExt )
        {
            continue;
        }

        //
        // Obtain the course ID and validate that it doesn't already exist
        //
        String courseId = coursePackageNameList[i].substring(
            coursePackageNameList[i].lastIndexOf( File.separator ) + 1,
            idxExt );
        // A file named just ".zip" gives an empty course ID and is skipped.
        if( 0 == courseId.length() )
        {
            continue;
        }
        //
        // Indicate which course is being imported
        //
        System.out.println( "Importing " + coursePackageDirName +
            File.separator + coursePackageNameList[i] );

        //
        // Check for existing course ID
        //
        course = null;
        // KeyNotFoundException means the course ID is free. It leaves course null so the import
        // goes ahead.
        try
        {
            //
            // Check for an existing destination
            //
            course = loader.loadByCourseId( courseId, conn, true );
         }
         catch ( KeyNotFoundException knfe )
         {
            // The course and courseId could not be found
         }
         catch ( PersistenceException pe )
         {
            //
            // Could not complete the validation, so fail it.
            //
            System.out.println("\tFailed to import " + courseId);
            // On a PersistenceException the package is not imported and is left in the source
            // directory.
            System.out.println("\tDestination course already exists"+"\n");

            System.out.println(Integer.valueOf(numCoursesImported).toString() +
                "/" + totalCourses + " successfully imported");
            System.out.println( SEPARATE_LINE + "\n");

            //
            // log failure
            //
            if( conversionLog != null )
            {
                conversionLog.log( "Failed to import " + courseId +
                    ":unable to validate destination course." );
            }

            // The PersistenceException branch ends here, so the existing-course check below is
            // never reached for this entry.
            continue;
         }

        //
        // Do we already have a destination course ?
        //
        if( course != null )
        {
            // An existing course is never overwritten. The package is left unmoved, and the
            // failure is logged.
            System.out.println("\tFailed to import " + courseId);
            System.out.println("\tDestination course already exists"+"\n");
            
            System.out.println(Integer.valueOf(numCoursesImported).toString() +
                "/" + totalCourses + " successfully imported");
            System.out.println( SEPARATE_LINE + "\n");

            //
            // log failure for existing course
            //
            if( conversionLog != null )
            {
                conversionLog.log( "Failed to import " + courseId +
                    ": the destination course already exists." );
            }
        }
        else
        {
            //
            // course == null
            // Proceed to import
            //
            //
            // Create the CxConfig command line object
            //
            try
            {
                // Every batch package is restored as a new course, named by its file name without
                // the extension.
                CxConfig.Operation op = CxConfig.Operation.RESTORE;
                // A fresh config is built per package, so logs and areas from the previous package
                // do not carry over.
                _cxConfig = new CxConfig( op, courseId, coursePackageDirName +
                    File.separator + coursePackageNameList[i] );
            }
            catch ( IllegalArgumentException iae )
            {
                System.out.println("\tFailed to import " + courseId);
                System.out.println("\tCxconfig initialization failure"+"\n");

                System.out.println(Integer.valueOf(numCoursesImported).toString() +
                "/" + totalCourses + " successfully imported");
                System.out.println( SEPARATE_LINE + "\n");

                //
                // log the failure of Cxconfig object initialization
                //
                if( conversionLog != null )
                {
                    conversionLog.log( "Failed to import " + courseId +
                        ": Cxconfig initialization failure." );
                }

                // The only failure here is IllegalArgumentException from the constructor. It skips
                // the package without moving it.
                continue;
            }

            //
            // Add any and all log destinations from the command line
            //
            if ( _logList.size() > 0 )
            {
                // These are the same -l destinations for every package. STDOUT is used when none
                // were given.
                for(int j = 0; j < _logList.size(); j++ )
                {
                    _cxConfig.addLog( _logList.get(j) );
                }
            }
            else
            {
                //
                // No log destinations passed in, so use STDOUT.
                //
                _cxConfig.addLog( "STDOUT" );
            }

            //
            // Imports everything
            //
            _cxConfig.includeArea( CxConfig.Area.ALL );

            //
            // Configure with the host name
            //
            ConfigurationService  config = ConfigurationServiceFactory.getInstance();
            // The configuration service is looked up again for each package.
            String hostName = config.getBbProperty("remote.access.domain");
            _cxConfig.setHostName( hostName );
            // Marked as a command-line request, as the single-course path in Cx does.
            _cxConfig.setIsCommandLineRequest( true );

            //
            // A single course package file name import
            //
            _rCode = invoke( _cxConfig );

            //
            // Print the import result
            //
            if( ResultCode.SUCCESS == _rCode )
            {
                //
                // Move the package file to archive directory.
                //
                if( archiveDirCreated )
                {
                    //
                    // Creating a file object pointing to the source file
                    //
                    File sourceFile = new File( coursePackageDirName +
                        File.separator + coursePackageNameList[i] );

                    //
                    // Create file object in the archive folder.
                    //
                    File destArchiveFile = new File( archiveDir.getAbsolutePath() +
                        File.separator + sourceFile.getName() );

                    //
                    //
                    System.out.println("\tSuccessfully imported " + courseId + "\n");
                    // The success counter is only incremented inside these print statements. Both
                    // success branches do it, and failure branches only print the current count.
                    System.out.println(Integer.valueOf(++numCoursesImported).
                    toString() + "/" + totalCourses + " successfully imported");
                    System.out.println( SEPARATE_LINE + "\n" );                    

                    //
                    // log success
                    //
                    if( conversionLog != null )
                    {
                        conversionLog.log( courseId +
                            " has been imported successfully." );
                    }

                    //
                    // Move the file to the archive folder
                    // if failed report
                    //
                    try
                    {
                        // renameTo returns false when the move cannot be done, for example when
                        // the target is on another file system or already exists. The package then
                        // stays in the source directory, so a later run would find its course
                        // already present.
                        if( !sourceFile.renameTo( destArchiveFile ) )
                        {
                            System.out.println("\tFailed to move the package file"
                            + " to the archive directory" + "\n");

                            //
                            // log failure
                            //
                            if( conversionLog != null )
                            {
                                    conversionLog.log( courseId +
                                    " has been imported successfully." +
                                    " however, failed to move the package file"
                                    + " to the archive directory.");
                            }
                        }
                    }
                    catch( Exception se )
                    {
                        //
                        // In case of security exception
                        //
                        System.out.println("\tFailed to move the package file"
                            + " to the archive directory" + "\n");

                        //
                        // log failure
                        //
                        if( conversionLog != null )
                        {
                                conversionLog.log( courseId +
                                " has been imported successfully." +
                                " however, failed to move the package file"
                                + " to the archive directory.");
                                // Only the exception text is logged, not the stack trace.
                                conversionLog.log( se.toString() );
                        }                        
                    }

                    //
                    // Done for the current file
                    //
                }
                else
                {
                    //
                    // Unable to create the archive directory
                    //
                    System.out.println("\tSuccessfully imported " + courseId);
                    // The import itself succeeded. Only the archive move is skipped, because the
                    // archive folder could not be created.
                    System.out.println("\tFailed to find archive directory" + "\n");

                    System.out.println(Integer.valueOf(++numCoursesImported).
                    toString() + "/" + totalCourses + " successfully imported");
                    System.out.println( SEPARATE_LINE + "\n" );                    

                    //
                    // log failure
                    //
                    if( conversionLog != null )
                    {
                        conversionLog.log( courseId +
                            " has been imported successfully." +
                            " however, can not move the package to the" +
                            " archive directory." );
                    }

                    //
                    // Done for the current file
                    //
                }
            }
            else
            {
                //
                // Import failed
                //
                System.out.println("\tFailed to import " + courseId);
                System.out.println("\tPlease check the error information"
                + " in: "+ ERROR_LOG_FILE + "\n");

                System.out.println(Integer.valueOf(numCoursesImported).toString()
                + "/" + totalCourses + " successfully imported");
                System.out.println( SEPARATE_LINE + "\n" );

                //
                // log failure
                //
                if( conversionLog != null )
                {
                    // Details of the failure are in the content exchange error log named in the
                    // console message, not in this log.
                    conversionLog.log( "Failed to import " + courseId +
                        " ." );
                }
                //
                // Done for the current file
                //
            }
        }//End of if( course != null ) else branch
    }//End of for i loop

    //
    // Print the post loading information
    //
    if( conversionLog != null )
    {
        // The log is closed once after all packages, not per package.
        conversionLog.closeLog();
    }

    System.out.println("Import Complete" + "\n");

    //
    // Printing out the places where the
    // two log files are located (import and error logs)
    //
    try
    {   
        // If the log directory lookup throws here, both reference lines are skipped silently.
        System.out.println( "Reference " + CxUtil.getBaseLogDir()
        + File.separator + ERROR_LOG_FILE + " for import error log" );
        System.out.println( "Reference " + CxUtil.getBaseLogDir()
        + File.separator + LOG_FILE + " for complete import log" );
    }
    catch (Exception ignored)
    {
    }

    //
    // Return the importing result
    //
    _rCode = ResultCode.SUCCESS;
    // The batch reports SUCCESS as long as it reached the end of the loop, even if every package
    // failed. Per-package results are only in the console and the import log.
    _sCode = StatusCode.EXITED;

    return _rCode;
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
      // This only records the ABORTING status. The import loop in execute does not read it.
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
      return _sCode;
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
    // The usage text mentions only -f, though -l is also accepted.
    return("Usage: -f <export_directory>\n\n"
           + "Where:\n"
           + "    export_directory - The name of the directory where directory "
           + BBML_EXPORT + " is  located\n\n");
  }


  //
  //---------------------------------------------------------------------------
  //
  /**
   * Imports the course package described by the given configuration and
   * records the start and end of the execution in invoke.log.
   *
   * @param  cxConfig The Content Exchange Configuration instance.
   *
   * @return ResultCode.SUCCESS if the import completed without a CxException,
   *         ResultCode.FAILURE otherwise
   */
  public static final ResultCode invoke(CxConfig cxConfig)
  {
    // Unlike Cx.invoke, this always runs Importer, whatever operation the config holds.
    boolean         bSuccess = false;

    // Dump start to invoke.log (Check file system first)
    File invokeLog = null;
    BufferedWriter writer = null;
    // The timestamp is taken once so the start and end lines of one import share the same
    // bracketed tag.
    String        strDate = "[" + getCurrentTime() + "]";

    try {
      invokeLog = new File(CxUtil.getBaseLogDir() + File.separator + "invoke.log");
      // If the log directory lookup throws, invokeLog stays null and invoke.log is not written. If
      // only file creation throws, writes are still attempted.
      FileUtil.createNewFile(invokeLog,true);
    } catch(Exception ex) {
      // ignore
    }

    if(invokeLog != null) {
      synchronized(invokeLog) {
        try {
          // Initialize
          writer = new BufferedWriter(new FileWriter(invokeLog.getAbsolutePath(), true));
          // log it!
          writer.write(strDate);
          writer.write(" Execution started using: ");
          writer.write(cxConfig.toString());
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

    //
    // Surround the operation with try{}catch{} and set result to good if we complete it.
    //
    try
    {
      //
      // The operation's return status decides: only Failure is a failed import
      //
      bSuccess = (new Importer(cxConfig).execute() != CxControl.Status.Failure);
    }
    catch(CxException cxe)
    {
      // Extract specifics to the console
      System.out.println(cxe.getMessage());
      // A CxException is printed with its stack trace and leaves bSuccess false. Other exceptions
      // propagate and skip the completion line.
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
          writer.write(((bSuccess)?" Successful":" Failed") + " execution completed at ");
          writer.write(getCurrentTime());
          writer.newLine();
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
    // The boolean is mapped onto the platform ResultCode that CxBatch.execute compares against.
    if ( bSuccess )
       return( ResultCode.SUCCESS );
    else
       return( ResultCode.FAILURE );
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
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe and this
    // static method may run on several threads.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    return(formatter.format( new Date(System.currentTimeMillis()) ));
  }

}
