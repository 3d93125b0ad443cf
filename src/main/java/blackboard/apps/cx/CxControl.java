package blackboard.apps.cx;

import blackboard.apps.cx.event.Component;
import blackboard.apps.cx.event.EventEngine;
import blackboard.apps.cx.event.EventHandler;
import blackboard.apps.cx.event.StatisticsEventHandler;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.LogHook;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.cms.cxutil.CSFileRestorer;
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
 * CxControl.java
 * 
 * The CxControl object acts as the control and communication medium to/from other components and
 * classes within, and external to the Cx tool. It is given CxConfig details in the constructor.
 */
public class CxControl implements EventHandler
{
  /**
   * Status describes possible outcomes of a CX run: Success means that the run was 100% success
   * (regardless if warnings were raised). SuccessWithWarnings means that the run was
   * 'mostly successful' (very high percentage of objects migrated) but warnings were raised.
   * SuccessWithErrors means that the run had some notable failures. For example, possibly 20% of the
   * hierarchical content objects weren't migrated. Failure is a 0% type of success.
   * 
   */
  public enum Status
  {
    Success(1), SuccessWithWarnings(2), SuccessWithErrors(3), Failure(4);

    Status(int nRating)
    {
      _nRating = nRating;
    }

    public int getRating()
    {
      return _nRating;
    }

    private int _nRating = -1;
  };

  /**
   * LogLevel describes the importance (relevance) of a logged message. Fatal indicates that a
   * failure status should be registered (see Status class). Error indicates that there was a
   * failure... however, not notable enough for the Status to be marked as 'error'. Warning simply
   * warns the user about a discrepancy that may or may not require user attention. Info logs
   * straight-forward information... and Debug logs technical information primarily for
   * administrators or developers.
   */
  public enum LogLevel
  {
    /**
     * Each level carries the Status it forces on the run. Status messages log at FATAL verbosity
     * so they always reach the logs, yet map to Success so they never degrade the run's outcome.
     */
    Fatal("cxcontrol.log.fatal", LogService.Verbosity.FATAL, CxControl.Status.Failure), Error(
        "cxcontrol.log.error", LogService.Verbosity.ERROR, CxControl.Status.SuccessWithErrors), Warning(
        "cxcontrol.log.warning", LogService.Verbosity.WARNING, CxControl.Status.SuccessWithWarnings), Info(
        "cxcontrol.log.info", LogService.Verbosity.INFORMATION, CxControl.Status.Success), Debug(
        "cxcontrol.log.debug", LogService.Verbosity.DEBUG, CxControl.Status.Success), Status(
        "cxcontrol.log.status", LogService.Verbosity.FATAL, CxControl.Status.Success);

    LogLevel(String bundleKey, LogService.Verbosity verbosity, Status status)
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

    public Status getStatus()
    {
      return _status;
    }

    private String _bundleKey = null;

    private LogService.Verbosity _logVerbosity = null;

    private Status _status = null;
  };

  /**
   * Internal class used by a CxControl object for scenarios in which a LogHook object must be
   * returned (e.g. see CxControl.getLogHookWrapper()). This essentially delegates the logging calls
   * to the enclosing CxControl object.
   */
  private static class LogHookWrapper implements LogHook
  {
    public LogHookWrapper(CxControl cxControl)
    {
      _cxControl = cxControl;
    }

    public void logFatal(String msg)
    {
      _cxControl.logFatal(msg);
    }

    public void logError(String msg)
    {
      _cxControl.logError(msg);
    }

    public void logWarning(String msg)
    {
      _cxControl.logWarning(msg);
    }

    public void logInfo(String msg)
    {
      _cxControl.logInfo(msg);
    }

    public void logDebug(String msg)
    {
      _cxControl.logDebug(msg);
    }

    public void logStatus(String msg)
    {
      _cxControl.logStatus(msg);
    }

    CxControl _cxControl = null;
  }

  /*
   * Variable reference:
   * _cxConfig - Configuration details for this CX operation. These are recorded in the class
   * constructor. _context - Used to map dependancy database IDs to XML IDs (and vice versa)..
   * _bbDbPm - Database persistence manager. Used to communicate with database. _bbXmlPm - XML
   * persistence manager. Used to communicate with XML. _logList - List of output log files (does
   * not include STDOUT...). _logBundles - Resource bundles used to localize log messages.
   * _bLogToStandardOut - Indicates if log messages should output to standard-out.
   * _bLogToStandardErr - Indicates if log messages should output to standard-err. _eventEngine -
   * Receives event calls and generates notifications to the given list of event handlers.
   * _cxState - Allows miscellaneous information to be exchanged between classes. _csArchiver -
   * Archives ContentSystem files (docs, images, etc...). _csRestorer - Restores ContentSystem
   * files. _statsHandler - Tracks usage through notifications from _eventEngine.
   * _allowVtbeCsLinkParsing - Whether to parse the VTBE content for ContentSystem links if needed.
   * If there is no content system directory configured, then VTBE content will never be parsed,
   * regardless of this value.
   */

  public CxControl(CxConfig cxConfig) throws CxException
  {
    _cxConfig = cxConfig;

    // Setup the resource bundle which other components must/should use
    _cxBundle = CxUtil.getBundle();
    addLogBundle(_cxBundle.getResourceBundle());

    // Setup persistence resources
    try {
      // Create a persistence context for this particular CxControl object.
      // This will allow dependancy mapping to occur automatically
      _context = new DefaultPersistenceContext();

      _bbDbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      _bbXmlPm = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance(), _context);

      // Content system file (docs, images, etc...) archiver and restorer for this course
      _csArchiver = CSFileArchiver.getInstance(cxConfig.getCourseId());
      _csRestorer = CSFileRestorer.getInstance(cxConfig.getCourseId());

      // The connection is kept open until cleanup() releases it.
      _conn = ((DatabaseContainer) _bbDbPm.getContainer()).getBbDatabase().getConnectionManager()
          .getConnection();
      // Auto-commit is turned on so that work done through this shared connection is committed
      // statement by statement.
      _conn.setAutoCommit(true);
    } catch (Exception e) {
      throw new CxException(_cxBundle.getString("cxcontrol.unable.create.cxcontrol"), e);
    }

    // Get the event engine that notifies the registered event handlers.
    _eventEngine = EventEngine.getInstance();

    // Register the statistics event handler that listens for start/stop events
    // from the event engine. It is registered before any other handler.
    _statsHandler = new StatisticsEventHandler();
    _eventEngine.registerHandler(_statsHandler);

    // Register all the event handlers here that came in as part of the
    // CxConfig class.
    for (EventHandler handler : _cxConfig.getEventHandlers()) {
      _eventEngine.registerHandler(handler);
    }

    // Appends the list of log file names to the (base) list of log services.
    LogService.Verbosity defaultVerbosity = LogService.Verbosity.WARNING;
    LogService logService = LogServiceFactory.getInstance();
    Log defaultLog = logService.getDefaultLog();
    if (defaultLog != null) {
      _logList.add(defaultLog);

      // Now add any specific log files to the list for display if the user
      // requested additional log files.
      // Notice that all additional log files are 'destroyed'.
      for (CxConfig.Log log : _cxConfig.getLogs()) {
        String strLogFile = log.getLogName();
        // STDOUT and STDERR, matched in any case, switch on console output instead of creating a
        // file log.
        if (strLogFile.equalsIgnoreCase("STDOUT")) {
          _bLogToStandardOut = true;
        } else if (strLogFile.equalsIgnoreCase("STDERR")) {
          _bLogToStandardErr = true;
        } else {
          try {
            // Delete the file if it already exists
            File file = new File(strLogFile);
            // An existing file is deleted so each run's log starts empty rather than appending to
            // the previous run.
            if (file.exists()) {
              file.delete();
            }
            // The log is registered under the file name, not the full path.
            logService.defineNewFileLog(file.getName(), file.getAbsolutePath(),
                log.getVerbosity() == null ? defaultVerbosity : log.getVerbosity(), _cxBundle
                    .getLocale(), false);
            _logList.add(logService.getConfiguredLog(file.getName()));
          } catch (BbServiceException bbse) {
            String str = _cxBundle.getString("cxcontrol.unable.create.log", strLogFile);
            throw new CxException(str, bbse);
          }
        }
      }

      // Also add any log objects (callbacks) that were added during
      // the construction of the CxConfig parameters.
      for (LogHook logHook : _cxConfig.getLogHooks()) {
        addLogHook(logHook);
      }
    } else {
      // Without a default log the object cannot report anything, so construction fails instead of
      // continuing silently.
      throw new CxException(_cxBundle.getString("cxcontrol.unable.retrieve.log"));
    }
  }

  /**
   * Fallback for callers that never call cleanup(); the flag keeps the release from happening
   * twice.
   */
  protected void finalize()
  {
    if (!_bHaveCleanedUp) {
      cleanup();
    }
  }

  public void cleanup()
  {
    if (!_bHaveCleanedUp) {
      // Release errors are swallowed so that log closing below still runs.
      if (_conn != null) {
        // Release the db connection
        try {
          ((DatabaseContainer) _bbDbPm.getContainer()).getBbDatabase().getConnectionManager()
              .releaseConnection(_conn);
        } catch (Exception e) {
          // Do nothing
        }
      }

      // Close any logs
      LogService logService = LogServiceFactory.getInstance();
      Log defaultLog = logService.getDefaultLog();
      for (Log log : _logList) {
        // The shared default log belongs to the log service and is left open; only the file logs
        // this object defined are closed.
        if (log != defaultLog && log instanceof FlushableLog) {
          ((FlushableLog) log).close();
        }
      }

      _bHaveCleanedUp = true;
    }
  }

  public void start(Component component)
  {
    _eventEngine.start(component);
  }

  public void stop(Component component)
  {
    _eventEngine.stop(component);
  }

  public void increment(Component component)
  {
    _eventEngine.increment(component);
  }

  public StatisticsEventHandler.Statistics getStatistics()
  {
    return _statsHandler.getStatistics();
  }

  /**
   * Registers the given event handler (after CxControl has been constructed).
   * 
   * @param handler The event handler to register.
   */
  public void registerEventHandler(EventHandler handler)
  {
    _eventEngine.registerHandler(handler);
  }

  public CxConfig getCxConfig()
  {
    return _cxConfig;
  }

  public CSFileArchiver getContentSystemFileArchiver()
  {
    return _csArchiver;
  }

  public CSFileRestorer getContentSystemFileRestorer()
  {
    return _csRestorer;
  }

  public CxState getCxState()
  {
    return _cxState;
  }

  public PersistenceContext getContext()
  {
    return _context;
  }

  public BbPersistenceManager getDbPm()
  {
    return _bbDbPm;
  }

  public BbPersistenceManager getXmlPm()
  {
    return _bbXmlPm;
  }

  public Connection getConnection()
  {
    return _conn;
  }

  public Status getStatus()
  {
    return _status;
  }

  /**
   * Incoming operations map XML ids to database ids and outgoing ones the reverse, through the
   * same persistence context; null means no mapping was recorded.
   */
  public Id processDependency(Id id)
  {
    Id newId = null;
    if (_cxConfig.getOperation().isIncoming()) {
      newId = _context.mapId(id, _bbDbPm.getContainer());
    } else {
      newId = _context.mapId(id, _bbXmlPm.getContainer());
    }

    if (newId != null) {
      return newId;
    } else {
      return null; // no mapping found
    }
  }

  public void logFatal(String msgKey, String... args)
  {
    log(LogLevel.Fatal, msgKey, args);
  }

  public void logFatal(Throwable cause, String msgKey, String... args)
  {
    logFatal(msgKey, args);
    logException(cause);
  }

  public void logError(String msgKey, String... args)
  {
    log(LogLevel.Error, msgKey, args);
  }

  public void logError(Throwable cause, String msgKey, String... args)
  {
    logError(msgKey, args);
    logException(cause);
  }

  public void logWarning(String msgKey, String... args)
  {
    log(LogLevel.Warning, msgKey, args);
  }

  public void logWarning(Throwable cause, String msgKey, String... args)
  {
    logWarning(msgKey, args);
    logException(cause);
  }

  public void logInfo(String msgKey, String... args)
  {
    log(LogLevel.Info, msgKey, args);
  }

  public void logDebug(String msgKey, String... args)
  {
    log(LogLevel.Debug, msgKey, args);
  }

  public void logStatus(String msgKey, String... args)
  {
    log(LogLevel.Status, msgKey, args);
  }

  public void logException(Throwable t)
  {
    String msg = ExceptionUtil.getStackTrace(t);
    logRaw(LogLevel.Debug, msg);
  }

  /**
   * Logs a message extracted from the first resource bundle it can find from the bundle list.
   * This msgKey can also be the actual message text (e.g. for exceptions).
   * 
   * @param msgLevel Importance rating of the log message
   * @param msgKey Resource bundle key (id) associated to a message
   * @param args Parameters/arguments to put into the log message ({0}, {1}, ...).
   */
  public void log(LogLevel msgLevel, String msgKey, String... args)
  {
    // Retrieve the message that has the given 'key' from the first bundle
    // that the message lies in.
    String msg = null;
    // Bundles are searched in the order they were added, so the first bundle defining a key wins;
    // the CX bundle added in the constructor therefore takes precedence over later ones.
    for (ResourceBundle bundle : _logBundles) {
      try {
        msg = bundle.getString(msgKey);
        break; // found it!
      } catch (MissingResourceException mre) {
        // Do nothing. This caught exception indicates that
        // the resource wasn't found in this bundle.
      }
    }
    // A key found in no bundle is used verbatim as the message text, which lets callers pass
    // exception text or literal strings through the same methods.
    if (msg == null) {
      // The msgKey passed into this 'log' method possibly contains the
      // requested string (e.g. in case of exceptions, etc...).
      msg = msgKey;
    }

    // Fill the arguments into the message.
    if (args != null && args.length > 0) {
      MessageFormat formatter = new MessageFormat(msg);
      msg = formatter.format(args);
    }

    logRaw(msgLevel, msg);
  }

  /**
   * Logs the given msg pass at the msgLevel importance level to all log streams (e.g. this logs to
   * STANDARD-OUT, file, LMS hook/log, etc...).
   * 
   * @param msgLevel Verbosity of the message
   * @param msg Message pass to log
   */
  public void logRaw(LogLevel msgLevel, String msg)
  {
    // Status only ever rises: a message lowers nothing, so one Fatal leaves the run at Failure
    // even if later messages are Info. Ratings order the outcomes from Success at 1 to Failure at
    // 4.
    if (msgLevel.getStatus().getRating() > _status.getRating()) {
      _status = msgLevel.getStatus();
    }

    // Tag the type of message and log it (to all log streams)..
    String[] args = { msg };
    // Each message is wrapped by its level's bundle pattern before output, so every stream and
    // hook receives the same tagged text.
    String strLogMsg = _cxBundle.getString(msgLevel.getBundleKey(), args);
    if (_bLogToStandardOut) {
      System.out.println(strLogMsg);
    }
    if (_bLogToStandardErr) {
      System.err.println(strLogMsg);
    }

    for (Log log : _logList) {
      log.log(strLogMsg, msgLevel.getLogServiceVerbosity());
    }

    for (LogHook logHook : _logHookList) {
      logToHook(logHook, strLogMsg, msgLevel);
    }
  }

  public void addLogBundle(ResourceBundle bundle)
  {
    _logBundles.add(bundle);
  }

  /**
   * Adds a log hook. LogHook wrapper objects constructed from getLogHookWrapper() are ignored,
   * since they would otherwise cause an infinite callback loop.
   * @param logHook The log hook to add.
   */
  public void addLogHook(LogHook logHook)
  {
    // A wrapper delegates back into this CxControl, so registering one would make every logRaw
    // call re-enter logRaw through the hook and recurse without end.
    if (!(logHook instanceof LogHookWrapper)) {
      _logHookList.add(logHook);
    }
  }

  /**
   * Returns a LogHook object that will propagate messages received to this CxControl
   * object.
   * @return A LogHook delegating to this CxControl.
   */
  public LogHook getLogHookWrapper() {
    return new LogHookWrapper(this);
  }

  private void logToHook(LogHook logHook, String logMsg, LogLevel msgLevel)
  {
    switch (msgLevel) {
    case Fatal:
      logHook.logFatal(logMsg);
      break;
    case Error:
      logHook.logError(logMsg);
      break;
    case Warning:
      logHook.logWarning(logMsg);
      break;
    case Info:
      logHook.logInfo(logMsg);
      break;
    case Debug:
      logHook.logDebug(logMsg);
      break;
    case Status:
      logHook.logStatus(logMsg);
      break;
    default:
      // Reached only if a level is added to LogLevel without a matching case here.
      throw new RuntimeException("Unexpected log level encountered");
    }
  }

  public void truncateStrings(Object target, CxFieldTruncator.Type targetType)
  {
    CxFieldTruncator.truncate(target, this, targetType);
  }

  /**
   * Indicates whether or not migration can/should parse text for content system links.
   * 
   * @return True if parsing is allowed and a content system directory is configured.
   */
  public boolean getCanParseVtbeForCsLinks()
  {
    // Parsing needs both the flag and a non-empty content system directory; with no directory it
    // stays off whatever the flag says.
    return _allowVtbeCsLinkParsing && StringUtil.notEmpty(getCxConfig().getCSDir());
  }

  /**
   * Set whether the current content can or should parse for content system links. This is
   * currently only applicable to VTBE content.
   * 
   * @param allowsVtbeCsLinkParsing Whether the current content can or should parse for content
   *          system links.
   * @see #getCanParseVtbeForCsLinks()
   */
  public void setAllowsVtbeCsLinkParsing(boolean allowsVtbeCsLinkParsing)
  {
    _allowVtbeCsLinkParsing = allowsVtbeCsLinkParsing;
  }

  private CxConfig _cxConfig = null;

  private PersistenceContext _context = null;

  private BbPersistenceManager _bbDbPm = null;

  private BbPersistenceManager _bbXmlPm = null;

  private Connection _conn = null;

  private final ArrayList<Log> _logList = new ArrayList<Log>();

  /**
   * List of log hooks. Namely, provides a hook back to the calling application (e.g. LMS
   * integration) when logging messages are received.
   */
  private final ArrayList<LogHook> _logHookList = new ArrayList<LogHook>();

  private boolean _bLogToStandardOut = false;

  private boolean _bLogToStandardErr = false;

  private boolean _bHaveCleanedUp = false;

  private boolean _allowVtbeCsLinkParsing = true;

  private BbResourceBundle _cxBundle = null;

  private final List<ResourceBundle> _logBundles = new ArrayList<ResourceBundle>();

  private EventEngine _eventEngine = null;

  private StatisticsEventHandler _statsHandler = null;

  private final CxState _cxState = new CxState();

  private CSFileArchiver _csArchiver = null;

  private CSFileRestorer _csRestorer = null;

  private Status _status = Status.Success; // top-level status
}
