package blackboard.apps.mover;

import blackboard.apps.cx.event.Component;
import blackboard.apps.cx.event.EventEngine;
import blackboard.apps.cx.event.EventHandler;
import blackboard.apps.cx.event.StatisticsEventHandler;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.LogHook;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.XmlContainer;
import blackboard.platform.BbServiceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.FlushableLog;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Control class that holds the persistence, logging and event state used while moving files.
 *
 */
public class MoverControl implements EventHandler
{
  private MoverConfig           _moverConfig      = null;
  private PersistenceContext    _context          = null;       // Context that maps old id's to new ones in the database and Content System
  private BbPersistenceManager  _bbDbPm           = null;       // Database persistence manager
  private BbPersistenceManager  _bbXmlPm          = null;       // Xml persistence manager that handles resources and links
  private Connection            _conn             = null;
  private final ArrayList<Log>            _logList          = new ArrayList<Log>();
  private final ArrayList<LogHook>        _logHookList      = new ArrayList<LogHook>();
  private boolean               _bLogToStandardOut  = false;
  private boolean               _bLogToStandardErr = false;
  private boolean               _bHaveCleanedUp = false;
  private boolean               _allowVtbeCsLinkParsing = true;
  private BbResourceBundle      _cxBundle   = null;
  private final List<ResourceBundle>      _logBundles = new ArrayList<ResourceBundle>();
  private EventEngine           _eventEngine = null;
  private StatisticsEventHandler _statsHandler = null;
  private Status                 _status = Status.Success;

  /**
   * Default constructor.
   *
   * @param moverConfig Configuration file that holds all information required to move the courses.
   * @throws MoverException
   */
  public MoverControl(MoverConfig moverConfig) throws MoverException
  {
    _moverConfig = moverConfig;

    // Retrieve the bundle to be used throughout the move process
    _cxBundle = CxUtil.getBundle();
    addLogBundle(_cxBundle.getResourceBundle());

    try
    {
      // Create a context for mapping ids and the persistence managers
      _context = new DefaultPersistenceContext();
      _bbDbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      _bbXmlPm = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance(), _context);


      // Create a connection to use throughout the move
      _conn = ((DatabaseContainer)_bbDbPm.getContainer()).getBbDatabase().getConnectionManager().getConnection();
      // Autocommit is needed because the one connection is shared between the persistence
      // managers, so no single one of them owns a transaction.
      _conn.setAutoCommit(true);  // set to autocommit since conn is shared between persistence managers

    }
    catch( Exception e )
    {
      // Any failure while setting up persistence or the connection is wrapped, so the caller only
      // sees MoverException.
      throw new MoverException(_cxBundle.getString("cxcontrol.unable.create.cxcontrol"), e);
    }

    _eventEngine = EventEngine.getInstance();
    _statsHandler = new StatisticsEventHandler();
    _eventEngine.registerHandler(_statsHandler);

    //setup logs
    LogService.Verbosity defaultVerbosity = LogService.Verbosity.WARNING;

    LogService logService = LogServiceFactory.getInstance();
    Log         defaultLog = logService.getDefaultLog();
    // Without a default log no control is built at all. Even the file logs depend on it being
    // present.
    if ( defaultLog != null )
    {
      _logList.add( defaultLog );

      for( MoverConfig.Log log : _moverConfig.getLogs() )
      {
        String strLogFile = log.getLogName();

        // STDOUT and STDERR, in any case, are treated as console switches rather than file names.
        if( strLogFile.equalsIgnoreCase( "STDOUT" ) )
        {
          _bLogToStandardOut = true;
        }
        else if ( strLogFile.equalsIgnoreCase( "STDERR" ) )
        {
          _bLogToStandardErr = true;
        }
        else
        {
          try
          {
            // Delete file if it already exists
            File    file = new File( strLogFile );
            // An existing log file is deleted so that each run starts a fresh log and does not
            // append.
            if( file.exists() )
            {
              file.delete();
            }
            //create file and log
            logService.defineNewFileLog( file.getName(),
                                         file.getAbsolutePath(),
                                         ( log.getVerbosity() == null ? defaultVerbosity : log.getVerbosity() ),
                                         _cxBundle.getLocale(),
                                         false );
            // The log is registered under the file name only, so two paths with the same name
            // share one log.
            this._logList.add( logService.getConfiguredLog(file.getName()) );
          }
          catch( BbServiceException bbse )
          {
            String str = _cxBundle.getString("cxcontrol.unable.create.log", strLogFile);
            throw new MoverException(str, bbse );
          }
        }
      }

      // Register the configured log hooks
      for( LogHook logHook : _moverConfig.getLogHooks() )
      {
        addLogHook(logHook);
      }
    }
    else
    {
      throw new MoverException(_cxBundle.getString("cxcontrol.unable.retrieve.log"));
    }
  }

  @Override
  protected void finalize()
  {
    // Just in case we didn't clean up before, clean up now.
    if( !_bHaveCleanedUp )
    {
      // This is a safety net only. It runs at garbage collection, if it runs at all, so callers
      // still have to call cleanup.
      cleanup();
    }
  }

  public void cleanup()
  {
    // Guard method against multiple invocations
    if( !_bHaveCleanedUp )
    {
      // Clean up database connection
      if( _conn != null )
      {
        try
        {
          ((DatabaseContainer)_bbDbPm.getContainer()).getBbDatabase().getConnectionManager().releaseConnection(_conn);
        }
        catch (Exception e)
        {
          // Do nothing
        }
      }

      // Close the file logs that were created
      LogService      logService = LogServiceFactory.getInstance();
      Log                 defaultLog = logService.getDefaultLog();
      for( Log log : _logList )
      {
        // The shared default log is never closed, because only the file logs created here belong
        // to this control.
        if( log != defaultLog && log instanceof FlushableLog )
        {
          ((FlushableLog)log).close();
        }
      }


      // Reset variable to indicate we've already cleaned up (we don't want to run this code twice).
      _bHaveCleanedUp = true;
    }
  }

  @Override
  public void start(Component component)
  {
    _eventEngine.start(component);
  }

  @Override
  public void stop(Component component)
  {
    _eventEngine.stop(component);
  }

  @Override
  public void increment(Component component)
  {
    _eventEngine.increment(component);
  }

  public StatisticsEventHandler.Statistics getStatistics()
  {
    return _statsHandler.getStatistics();
  }

  public void registerEventHandler(EventHandler handler)
  {
    this._eventEngine.registerHandler(handler);
  }

  /**
   * Get the mover configuration object that specifies all the individual configuration options.
   *
   * @return configuration object.
   */
  public MoverConfig getMoverConfig()
  {
    return _moverConfig;
  }

  /**
   * Get the context to be used for mapping ids.
   *
   * @return persistence context.
   */
  public PersistenceContext getContext()
  {
    return _context;
  }

  /**
   * Get the database persistence manager that is used to persist objects.
   *
   * @return database persistence manager.
   */
  public BbPersistenceManager getDbPm()
  {
    return _bbDbPm;
  }

  /**
   * Get the XML persistence manager that is used to persist files and links.
   *
   * @return XML persistence manager.
   */
  public BbPersistenceManager getXmlPm()
  {
    return _bbXmlPm;
  }

  /**
   * Get the connection to be used for database operations.
   *
   * @return connection.
   */
  public Connection getConnection()
  {
    return _conn;
  }

  public Status getStatus()
  {
    return this._status;
  }

  /**
   * Returns the new id mapped in the context for the XML container, or null when there is no
   * mapping.
   */
  public Id processDependency(Id id)
  {
      Id newId = null;
      // Check context first for mappings
      newId = _context.mapId(id, _bbXmlPm.getContainer());
      if (newId != null) {
          return newId;
      }
      return null;
  }

  /**
   * Log a fatal message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logFatal(String msgKey, String ... args)
  {
    log(LogLevel.Fatal, msgKey, args);
  }

  /**
   * Log a fatal message
   *
   * @param cause exception that caused the fatal error
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logFatal(Throwable cause, String msgKey, String ... args)
  {
    logFatal(msgKey, args);
    // The stack trace is logged at Debug level after the message. Debug maps to Success, so it
    // does not change the status any further.
    logException(cause);
  }

  /**
   * Log a error message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logError(String msgKey, String ... args)
  {
    log(LogLevel.Error, msgKey, args);
  }

  /**
   * Log a error message
   *
   * @param cause exception that caused the error
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logError(Throwable cause, String msgKey, String ... args)
  {
    logError(msgKey, args);
    logException(cause);
  }

  /**
   * Log a warning message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logWarning(String msgKey, String ... args)
  {
    log(LogLevel.Warning, msgKey, args);
  }

  /**
   * Log a warning message
   *
   * @param cause exception that caused the warning
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logWarning(Throwable cause, String msgKey, String ... args)
  {
    logWarning(msgKey, args);
    logException(cause);
  }

  /**
   * Log a info message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logInfo(String msgKey, String ... args)
  {
    log(LogLevel.Info, msgKey, args);
  }

  /**
   * Log a debug message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logDebug(String msgKey, String ... args)
  {
    log(LogLevel.Debug, msgKey, args);
  }

  /**
   * Log a status message
   *
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void logStatus(String msgKey, String ... args)
  {
    log(LogLevel.Status, msgKey, args);
  }

  /**
   * Log a exception as a debug message (full stack trace, shown as a unit)
   *
   * @param t exception to log
   */
  public void logException(Throwable t)
  {
    String msg = ExceptionUtil.getStackTrace(t);
    logRaw(LogLevel.Debug, msg);
  }

  /**
   * Log a message at a given severity level
   *
   * @param msgLevel level at which the message should be logged
   * @param msgKey resource bundle message key to log
   * @param args arguments that fill in the message key
   */
  public void log(LogLevel msgLevel, String msgKey, String ... args)
  {
    String msg = null;

    // Do bundle lookup
    for(ResourceBundle bundle : _logBundles)
    {
      try
      {
        msg = bundle.getString(msgKey);
      }
      catch(MissingResourceException mre)
      {
        continue; // try the next bundle
      }
      break; // lookup succeeded stop here
    }

    // Fall through to the msgKey if the lookup fails
    if(msg == null)
    {
      // A missing key is logged as is, so hook messages that pass through the wrapper come out as
      // plain text.
      msg = msgKey;
    }

    // Use MessageFormat to fill in any args
    if ((args != null) && (args.length > 0))
    {
      MessageFormat formatter = new MessageFormat(msg);
      msg = formatter.format(args);
    }

    logRaw(msgLevel, msg);
  }

  /**
   * Log a message at a given severity level. This is a raw method that does
   * not do any "fancy" bundle lookups.
   *
   * @param msgLevel level at which the message should be logged
   * @param msg message to log
   */
  public void logRaw(LogLevel msgLevel, String msg)
  {
    // Set the status to the most severe message we output
    if(msgLevel.getStatus().getRating() > _status.getRating())
    {
      _status = msgLevel.getStatus();
    }

    // Format the message through the level's bundle entry
    String[] args = {msg};
    // Every level wraps the text in its own bundle entry, with the text as argument 0.
    String strLogMsg = _cxBundle.getString(msgLevel.getBundleKey(), args);

    // Send message to the outputters
    if( _bLogToStandardOut )
    {
      System.out.println( strLogMsg );
    }
    if( _bLogToStandardErr )
    {
      System.err.println( strLogMsg );
    }

    // Log to configured logs
    for( Log log : _logList )
    {
      log.log( strLogMsg, msgLevel.getLogServiceVerbosity() );
    }

    // Send the message to external log hooks
    for (LogHook logHook : this._logHookList)
    {
      logToHook(logHook, strLogMsg, msgLevel);
    }
  }

  /**
   * Add a resource bundle to the list of bundles used for performing log
   * message lookups.
   *
   * @param bundle resource bundle to add to the list
   */
  public void addLogBundle(ResourceBundle bundle)
  {
    this._logBundles.add(bundle);
  }

  /**
   * Add a log hook. Wrappers created by a MoverControl are ignored so that
   * the log hooks don't receive messages from their own wrapper.
   *
   * @param logHook log hook to add
   */
  public void addLogHook( LogHook logHook )
  {
    // Make sure we don't add the wrapper back in.
    // Otherwise, we'll get the duplicate message to the log hook.
    if (!(logHook instanceof LogHookWrapper))
    {
      this._logHookList.add(logHook);
    }
  }

  /**
   * Get the LogHook wrapper that sends messages to this MoverControl object.
   *
   * @return The wrapper LogHook created by this MoverControl object.
   */
  public LogHook getLogHookWrapper()
  {
    // A new wrapper is returned on each call. It forwards hook calls into this control's logging.
    return new LogHookWrapper( this );
  }

  /**
   * Send a message to a log hook.
   *
   * @param logHook log hook to send the message to
   * @param logMsg message as it would appear in the normal log
   * @param msgLevel level at which the message should be logged
   */
  private void logToHook(LogHook logHook, String logMsg, LogLevel msgLevel)
  {
    switch (msgLevel)
    {
      case Fatal:
        logHook.logFatal( logMsg );
        break;
      case Error:
        logHook.logError( logMsg );
        break;
      case Warning:
        logHook.logWarning( logMsg );
        break;
      case Info:
        logHook.logInfo( logMsg );
        break;
      case Debug:
        logHook.logDebug( logMsg );
        break;
      case Status:
        logHook.logStatus( logMsg );
        break;
      default:
        // Reached only if a LogLevel is added without a matching case here.
        throw new RuntimeException("Unexpected log level encountered");
    }

  }

  public boolean getCanParseVtbeForCsLinks()
  {
    // Parsing is possible only when it is allowed and a target directory is configured.
    return this._allowVtbeCsLinkParsing && StringUtil.notEmpty(this.getMoverConfig().getCSDir());
  }

  public void setAllowsVtbeCsLinkParsing(boolean allowsVtbeCsLinkParsing)
  {
    this._allowVtbeCsLinkParsing = allowsVtbeCsLinkParsing;
  }

  /**
   * The final status of a move.
   */
  public enum Status
  {
    /**
     * The ratings order the severity: a higher rating is worse, and logRaw keeps the highest one
     * seen.
     */
    Success(1),
    SuccessWithWarnings(2),
    SuccessWithErrors(3),
    Failure(4);

    /**
     * Constructor that sets the rating of the enum value.
     *
     * @param nRating severity rating of this status (higher is worse)
     */
    Status( int nRating )
    {
      _nRating = nRating;
    }

    public int getRating()
    {
      return _nRating;
    }

    private int _nRating = -1;
  }

  /**
   * The severity level interested in when a message is logged
   */
  public enum LogLevel
  {
    Fatal("movercontrol.log.fatal", LogService.Verbosity.FATAL, MoverControl.Status.Failure),
    Error("movercontrol.log.error", LogService.Verbosity.ERROR, MoverControl.Status.SuccessWithErrors),
    Warning("movercontrol.log.warning", LogService.Verbosity.WARNING, MoverControl.Status.SuccessWithWarnings),
    Info("movercontrol.log.info", LogService.Verbosity.INFORMATION, MoverControl.Status.Success),
    Debug("movercontrol.log.debug", LogService.Verbosity.DEBUG, MoverControl.Status.Success),
    /**
     * Status messages use FATAL verbosity so they pass any log threshold, yet they leave the move
     * status at Success.
     */
    Status("movercontrol.log.status", LogService.Verbosity.FATAL, MoverControl.Status.Success);

    LogLevel(String bundleKey, LogService.Verbosity verbosity,
        MoverControl.Status status)
    {
      _bundleKey = bundleKey;
      _logVerbosity = verbosity;
      _status = status;
    }

    public String getBundleKey()
    {
      return _bundleKey;
    }

    public LogService.Verbosity getLogServiceVerbosity()
    {
      return _logVerbosity;
    }

    public MoverControl.Status getStatus()
    {
      return _status;
    }

    private String _bundleKey = null;
    private LogService.Verbosity _logVerbosity = null;
    private MoverControl.Status _status = null;
  }

  /**
   * A simple log hook wrapper object
   */
  private static class LogHookWrapper implements LogHook
  {
    MoverControl _moverControl = null;

    public LogHookWrapper( MoverControl moverControl )
    {
      this._moverControl = moverControl;
    }

    @Override
    public void logFatal( String msg )
    {
      this._moverControl.logFatal( msg );
    }

    @Override
    public void logError( String msg )
    {
      this._moverControl.logError( msg );
    }

    @Override
    public void logWarning( String msg )
    {
      this._moverControl.logWarning( msg );
    }

    @Override
    public void logInfo( String msg )
    {
      this._moverControl.logInfo( msg );

    }

    @Override
    public void logDebug( String msg )
    {
      this._moverControl.logDebug( msg );

    }

    @Override
    public void logStatus( String msg )
    {
      this._moverControl.logStatus( msg );

    }

  }

}
