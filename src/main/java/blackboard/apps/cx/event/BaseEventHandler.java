package blackboard.apps.cx.event;

/**
 * Class to ignore EventHandler methods.
 * Defines null implementations for EventHandler methods.
 */
public class BaseEventHandler implements EventHandler
{

  /**
   * Each method does nothing, so subclasses override only the events they care about.
   */
  public void increment(Component component)
  {
  }

  public void start(Component component)
  {
  }

  public void stop(Component component)
  {
  }

}
