package blackboard.apps.cx.event;

/**
 * Interface representing a component. Components represent either individual
 * tools or a type of content.
 */
public interface Component
{
  /**
   * Returns a human-readable name for the component.
   * 
   * @return The display name.
   */
  public String getDisplayName();
}
