/*
 * Runs a queued course copy, import or export task and reports its outcome to the queue. init must
 * run first: it rebuilds the CxConfig from the task's serialized "config" argument, and execute
 * and both status methods read that config. execute registers this object as the Cx log hook, so
 * fatal, error, warning and status messages collect in a shared buffer and become the task result.
 * Info and debug messages are dropped. After a successful incoming operation, the imported package
 * file is deleted.
 */
package blackboard.apps.cx;

import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.LogHook;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import blackboard.util.TextFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class CxQueuedOperation extends BaseQueuedOperation implements LogHook
{
  /**
   * Stays null until init runs, so calling any other method before init fails.
   */
  private CxConfig _cfg;
  private Properties _props;
  /**
   * Filled by the log hook methods during execute and returned as the task result when no
   * exception escapes.
   */
  private final StringBuilder _results = new StringBuilder();

  @Override
	public void init(QueueTask task)
  {
    super.init(task);
    _props = task.getArgumentsAsProperties();
    String configSer = _props.getProperty("config");
    try
    {
      // A deserialization failure is rethrown unchecked, so the task cannot start without a usable
      // config.
      _cfg = (CxConfig) ObjectSerializer.deSerializeObject(configSer);
    }
    catch (PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }

  /* Runs the Cx operation for this queued task and returns the collected results. */
  @Override
	public String execute()
  {
    try
    {
      // The hook is added before invoking Cx, so all log output from the run reaches _results.
      _cfg.addLogHook(this);
      // Any status other than Failure counts as success, so the task is marked COMPLETE, not
      // COMPLETE_ERRORS.
      boolean bSuccess = (Cx.invoke(_cfg) != CxControl.Status.Failure);

      if (bSuccess && _cfg.getOperation().isIncoming())
      {
        File packageFile = new File(_cfg.getPackageName());
        
        // A failed delete is only logged and does not change the task status.
        if (!packageFile.delete())
          LogServiceFactory.getInstance().logError("Could not delete imported package file: " + packageFile.getAbsolutePath());
      }

      _status = bSuccess ? QueueTask.Status.COMPLETE : QueueTask.Status.COMPLETE_ERRORS;
    }
    catch (Throwable e)
    {
      // On any Throwable, the stack trace text replaces the collected log lines as the result.
      _status = QueueTask.Status.COMPLETE_ERRORS;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      return sw.toString();
    }

    return _results.toString();
  }

  /* Builds the detailed status message: the summary followed by a message that depends
   * on whether the task completed and on the direction of the operation.
   */
  @Override
	public String getStatusDetail(String locale)
  {
    StringWriter buffer = new StringWriter();
    PrintWriter statusMessage = new PrintWriter(buffer);
    statusMessage.println(getStatusSummary(locale));
    statusMessage.println();

    // This reads the stored task's status, not the _status field that execute sets.
    if (_task.getStatus() == QueueTask.Status.COMPLETE)
    {
      if (!_cfg.getOperation().isIncoming())
        statusMessage.println(buildString(locale, "copy", "email.receipt.instructions"));
      else
        statusMessage.println(buildString(locale, "copy", "email.receipt.complete"));
    }
    else
    {
      statusMessage.println(buildString(locale, "copy", "email.receipt.failure"));
    }

    return buffer.toString();
  }

  /* This is the text that shows in the queue for this task on the queue status page. */
  @Override
	public String getStatusSummary(String locale)
  {
    String opName = CxUtil.getOperationName(_cfg.getOperation(), locale);
    Object[] o = {opName, _cfg.getCourseId()};
    return buildString(locale, "copy", "queue.title", o);
  }

  private void addResults(String message)
  {
    // Each message is escaped and ends with a newline, so one message becomes one line of the
    // result.
    _results.append(TextFormat.escape(message) + "\n");
  }

  @Override
	public void logFatal(String logMsg)
  {
    addResults(logMsg);
  }

  @Override
	public void logError(String logMsg)
  {
    addResults(logMsg);
  }

  @Override
	public void logWarning(String logMsg)
  {
    addResults(logMsg);
  }

  /**
   * Info and debug messages are intentionally left out of the task result.
   */
  @Override
	public void logInfo(String logMsg)
  {
  }

  @Override
	public void logDebug(String logMsg)
  {
  }

  @Override
	public void logStatus(String logMsg)
  {
    addResults(logMsg);
  }

}
