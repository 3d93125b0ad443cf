package blackboard.apps.cx.event;

/**
 * Implementation of Component.
 */
public class ComponentImpl implements Component
{

  /**
   * Constructor.
   * 
   * @param displayName The name returned by {@link #getDisplayName()}.
   */
  public ComponentImpl(String displayName)
  {
    // Stored as given; null is accepted. The class does not override equals, so each instance
    // counts as a distinct statistics key even when names match.
    _displayName = displayName;
  }

  public String getDisplayName()
  {
    return _displayName;
  }

  private String _displayName = null;
}
