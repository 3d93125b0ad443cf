/*
 * Callback applied to each manifest Item, and shouldContinue lets a traversal stop early.
 */
package blackboard.apps.cx.manifest;

public interface ItemVisitor
{
  public void visit(Item item);
  public boolean shouldContinue();
}
