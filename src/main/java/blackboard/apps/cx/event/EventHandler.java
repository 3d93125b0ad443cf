package blackboard.apps.cx.event;

/**
 * Interface for handling events. Event handlers are registered with the
 * {@link EventEngine#registerHandler(EventHandler) EventEngine}, and in turn
 * are sent by EventEngine to call the various methods on this interface.
 */
public interface EventHandler
{
  /**
   * Called at the beginning of a processing item, such as a require block.
   * Clients should keep a reference to the processed
   * {@link blackboard.platform.cx.component.CxComponent component} and send it
   * to the matching {@link #stop(Component) stop} method.
   * 
   * @param component
   */
  public void start(Component component);

  /**
   * Called at the end of processing a require block.
   * 
   * @param component
   * @see #start(Component)
   */
  public void stop(Component component);

  /**
   * Called to increment statistics in between a matching call to
   * {@link #start(Component)} and {@link #stop(Component)}. The general
   * pattern for calling the handler is:
   * <pre>
   *    Component foo = new ComponentImpl("foo" );
   *    handler.start( foo );
   *    // do stuff with foo
   *    handler.increment( foo );
   *    // do more stuff, and call increment as appropriate
   *    handler.increment( foo );
   *    handler.stop( foo );
   * </pre>
   * @param component
   * @see #start(Component)
   * @see #stop(Component)
   */
  public void increment(Component component);
}
