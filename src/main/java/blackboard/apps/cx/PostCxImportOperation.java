package blackboard.apps.cx;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queued task that runs every registered post import/restore listener once the Cx operation has
 * finished.
 */
public class PostCxImportOperation extends BaseQueuedOperation
{
  /** Indicates the course id of the target of the import/restore operation .*/
  public static final String TARGET_ARG = "target.id";
  
  /** Indicates the Cx configuration object for the import/restore operation.  Useful to identify
   * what operation was performed, and various other attributes of the operation. */
  public static final String CONFIG_ARG = "cx.config";
  
  /** This is a static variable to hold the event handler instances. 
   *  Optimization to load Cx event handler classes once. */
  private static List<CxEventListener> _handlers;

  /**
   * Listeners are loaded once per class load; if the lookup fails, the list stays empty and no
   * handlers run.
   */
  static
  {
    _handlers = new ArrayList<CxEventListener>();
    try
    {
      final Collection<CxEventListener> cxEventListeners = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.apps.postCxImportRestoreEventHandler");
      if (cxEventListeners != null && cxEventListeners.size() > 0)
        _handlers.addAll(cxEventListeners);
    }
    catch (Exception e)
    {
	    LogServiceFactory.getInstance().logWarning( "Could not load event handlers", e );
    }
  }

  public PostCxImportOperation()
  {
    super();
    // The status starts as COMPLETE; handler failures only change the result message key.
    _status = QueueTask.Status.COMPLETE;
  }

  @Override
  public String execute()
  {
    String results = "cx.msg.post.operation.successful";
    Map<String,?> argMap;
    try
    {      
      // Unreadable arguments yield an empty map, so the target id lookup then fails, the outer
      // catch logs it and the result still reports success.
      argMap = getArguments(_task.getArguments());
      Id targetId = Id.generateId(Course.DATA_TYPE, (String)argMap.get(TARGET_ARG));
      CxConfig config = (CxConfig)argMap.get(CONFIG_ARG);

      // Invoke the event handlers
      for (CxEventListener listener : _handlers)
      {
        // Each listener is isolated: one failure is logged and turns the result into the error
        // key, but the remaining listeners still run.
        try
        {
	        listener.importRestoreCompleted(targetId, config);
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError( "Error processing Cx event handler: " + listener.getClass().getName(), e );
          results = "cx.msg.post.operation.error";
        }
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError( "An error occurred during post Cx Import/restore processing " + _task, e );
    }

    // The result is "bundle|key", naming the "copy" bundle and the message key.
    return "copy|" + results;
  }
  
  @SuppressWarnings("unchecked")
  private Map<String,?> getArguments(String args)
  {
    Map<String,?> argMap;
    
    try
    {
      argMap = (Map<String,?>)ObjectSerializer.deSerializeObject(args);
    }
    catch (Exception e)
    {
      argMap = new HashMap<String,Object>();
    }

    return argMap;   
  }
  
}
