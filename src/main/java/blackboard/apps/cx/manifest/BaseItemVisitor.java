package blackboard.apps.cx.manifest;

/**
 * Trivial implementation of {@link ItemVisitor}. Implements {@link #shouldContinue()} to
 * support termination based on the result of {@link #visit(Item)} and part of a larger
 * operation; some implementations (for example, {@link ManifestHelper#getItemForResource(Resource)})
 * use the result of {@link #shouldContinue()} to terminate visitor traversal once the object
 * in question has been found.
 * 
 * Subclasses should implement {@link #visit(Item)}, and in order to support early completion,
 * set the member field {@link #_shouldContinue} when desired.
 */
public abstract class BaseItemVisitor implements ItemVisitor
{
  /**
   * Returns a flag indicating whether the visitor should continue visiting items. By default,
   * this should be <code>true</code>, and may be set to <code>false</code> by a concrete
   * subclass. A subclass can implement early completion by inspecting the {@link Item} passed
   * into {@link #visit(Item)} and using that inspection to determine if visits should continue.
   * 
   * @return <code>true</code> if the visitor should continue visiting items, <code>false</code> 
   * if it should stop.
   */
  public boolean shouldContinue()
  {
    // Traversal code checks this between visits, so setting it false in visit stops the walk
    // before the next organization or item.
    return _shouldContinue;
  }
  
  /**
   * Starts true; nothing here resets it, so a visitor that has stopped stays stopped when reused.
   */
  protected boolean _shouldContinue = true;
}
