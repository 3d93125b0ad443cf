/*
 * Runs a move as a queued task and collects its log output as the task result. init restores the
 * MoverConfig serialized in the task's config property. execute registers the operation as a log
 * hook on that config, sets a system context, runs MoveFileApplication.invoke and maps the outcome
 * to a queue status. Fatal, error, warning and status messages are escaped and gathered in
 * _results, which execute returns. The status detail and summary build localized text from the
 * task status, the task title and the course IDs.
 */
package blackboard.apps.mover;

import blackboard.apps.cx.util.LogHook;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * The queue operation which starts the move process within the queue manager.
 */
public class MoveFileQueuedOperation extends BaseQueuedOperation implements LogHook
{

  /**
   * The configuration for the move task.
   */
  private MoverConfig _mfg;

  /**
   * The properties for the task set by the queue manager.
   */
  private Properties _props;

  /**
   * The title of the action.
   */
  private String _action;

  /**
   * The results for the operation.
   */
  private final StringBuilder _results = new StringBuilder();

  @Override
  public void init(QueueTask task)
  {
    super.init(task);
    _props = task.getArgumentsAsProperties();
    String configSer = _props.getProperty("config");
    _action = task.getTitle();
    try
    {
        // A deserialization failure becomes an unchecked RuntimeException, so init cannot finish
        // without a config.
        _mfg = (MoverConfig)ObjectSerializer.deSerializeObject(configSer);
    } catch (PersistenceException pe)
    {
        throw new RuntimeException(pe);
    }

  }

  private void setRunningContext() throws PersistenceException
  {
    VirtualInstallationManager vMgr = null;
    ContextManagerServerImpl cMgr = null;
    cMgr = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    vMgr = VirtualInstallationManagerFactory.getInstance();
    // The context uses the first virtual host and the user named administrator, and it is set only
    // when that host is not null.
    VirtualHost vHost = (VirtualHost)vMgr.getAllVirtualHosts().get(0);
    User admin = UserDbLoader.Default.getInstance().loadByUserName("administrator");
    if (vHost != null)
    {
      cMgr.setContext(vHost.getId(), Id.UNSET_ID, admin.getId(), Id.UNSET_ID, Id.UNSET_ID);
    }
  }

  public String execute()
  {
    try
    {
      // Registering the hook before invoke lets messages logged during the move reach _results.
      _mfg.addLogHook(this);
      setRunningContext();
      // A Failure from invoke, or a thrown exception, produces COMPLETE_ERRORS.
      _status = (MoveFileApplication.invoke(_mfg) == MoverControl.Status.Failure)
          ? QueueTask.Status.COMPLETE_ERRORS : QueueTask.Status.COMPLETE;
    }
    catch (Throwable e)
    {
      _status = QueueTask.Status.COMPLETE_ERRORS;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      // On any Throwable, the stack trace is returned in place of the collected log messages.
      return sw.toString();
    }
    return _results.toString();
  }

  public String getStatusDetail(String locale)
  {

    StringWriter buffer = new StringWriter();
    PrintWriter statusMessage = new PrintWriter(buffer);

    statusMessage.println(getStatusSummary(locale));
    statusMessage.println();

    // Only a COMPLETE task gets the move instructions; every other status gets the failure
    // receipt.
    if (_task.getStatus() == QueueTask.Status.COMPLETE)
    {
  	  statusMessage.println(buildString(locale, "copy", "email.move.receipt.instructions"));
    }
    else
    {
      statusMessage.println(buildString(locale, "copy", "email.receipt.failure"));
    }

    return buffer.toString();

  }

  public String getStatusSummary(String locale)
  {
    // Join the course IDs being moved for the summary title.
	String courseIdList = StringUtil.join(_mfg.getCourseIds(), ", ");
    // For course IDs c1 and c2 the second argument is "c1, c2", placed after the task title.
    Object[] args = { _action, courseIdList };
    return buildString(locale, "copy", "queue.title", args);
  }

  private void addResults(final String str)
  {
    // Each message is escaped and ends with a newline, so _results holds one message per line.
    _results.append(TextFormat.escape(str) + "\n");
  }

  @Override
  public void logFatal(final String logMsg)
  {
    addResults(logMsg);
  }

  @Override
  public void logError(final String logMsg)
  {
    addResults(logMsg);
  }

  @Override
  public void logWarning(final String logMsg)
  {
    addResults(logMsg);
  }

  @Override
  public void logInfo(final String logMsg)
  {
    // Info messages are not added to the results.
  }

  @Override
  public void logDebug(final String logMsg)
  {
    // Debug messages are not added to the results.
  }

  @Override
  public void logStatus(final String logMsg)
  {
    addResults(logMsg);
  }

}
