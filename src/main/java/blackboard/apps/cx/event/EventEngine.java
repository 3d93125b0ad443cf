package blackboard.apps.cx.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Central class from which all event handling starts. Use {@link #getInstance()} to
 * obtain a new instance. EventEngine allows registering and notification of
 * {@link EventHandler}s. It in turn notifies each EventHandler in response to calls
 * to its methods, like the Observer pattern.
 */
public final class EventEngine implements EventHandler
{
  /**
   * Private so that instances come only from getInstance.
   */
  private EventEngine()
  {
  }
  
  public static final EventEngine getInstance()
  {
    // Returns a fresh engine each time, with no handlers, so handlers registered on one instance
    // never see events sent to another.
    return new EventEngine();
  }
  
  public void start(Component component)
  {
    // Handlers are called in registration order; an exception from one stops delivery to the ones
    // after it.
    for (EventHandler dispatch : _handlers)
    {
      dispatch.start(component);
    }
  }
  
  public void stop(Component component)
  {
    for (EventHandler dispatch : _handlers)
    {
      dispatch.stop(component);
    }
  }
  
  public void increment(Component component)
  {
    for (EventHandler dispatch : _handlers)
    {
      dispatch.increment(component);
    }
  }

  /**
   * Registers an EventHandler so that it receives notifications.
   * 
   * @param handler The handler to register.
   */
  public void registerHandler(EventHandler handler)
  {
    // Duplicates are not checked, so a handler registered twice receives each event twice.
    _handlers.add(handler);
  }  
  
  private final List<EventHandler> _handlers = new ArrayList<EventHandler>();
}
