package blackboard.apps.cx.manifest;

/**
 * Defines an interface for {@link ManifestElement}s which can contain {@link Item}s.  Retains
 * an index of the IDs (via {@link IdentifiedElement#getIdentifier()}) contained.
 */
public interface HasItems
{
  /**
   * Gets all {@link Item}s contained by this object.
   * 
   * @return All {@link Item}s.
   */
  public Iterable<Item> getItems();
  
  /**
   * Adds an {@link Item} to this object.
   * 
   * @param item The {@link Item} to add.
   */
  public void addItem(Item item);
  
  /**
   * Retrieves an {@link Item} if it exists.
   * 
   * @param id The id of the {@link Item} to retrieve
   * @return The {@link Item}, or <code>NULL</code> if it didn't exist.
   */
  public Item getItem(String id);
  
  /**
   * Returns the number of {@link Item}s contained by this object.
   * 
   * @return The number of items.
   */
  public int getItemCount();
}
