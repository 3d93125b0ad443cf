package blackboard.apps.cx.manifest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abstraction of an IMS Package Organization.
 */
public class Organization extends IdentifiedElement implements HasItems
{
  public Organization(Manifest parent, String identifier)
  {
    super(parent, identifier);
  }

  /** Returns the Organization 'structure' attribute or its default value if not
   *  specified.
   */
  public String getStructure()
  {
    return _structure;
  }

  /** Sets the Organization 'structure' attribute.
   */
  public void setStructure(String structure)
  {
    _structure = structure;
  }

  /** Returns the title if any.
   */
  public String getTitle()
  {
    return _title;
  }

  /** Sets the title.
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  /** Returns the Items owned by this Organization, if any.
   */
  public Iterable<Item> getItems()
  {
    return _items.values();
  }

  /** Adds an Item object to the Organization keyed on the Item identifier.
   */
  public void addItem(Item item)
  {
    // Items are keyed by identifier, so a later item with the same identifier replaces the earlier
    // one while keeping the original insertion slot; items with no identifier share the null key.
    _items.put(item.getIdentifier(), item);
  }

  /** Returns the item corresponding to the specified identifier, if it exists.
   */
  public Item getItem(String identifier)
  {
    return _items.get(identifier);
  }

  /** Returns the number of Items this Organization contains.
   */
  public int getItemCount()
  {
    return _items.size();
  }

  /**
   * Visits each item in the organization until the visitor signals to stop
   * iterating.
   *
   * @param visitor The visitor to traverse with.
   */
  public void visitItems(ItemVisitor visitor)
  {
    // Visit each top-level item and descend down the tree until told to stop.
    for (Item item : getItems())
    {
      // The visitor is checked before each top-level item, so a visitor that starts stopped visits
      // nothing.
      if (!visitor.shouldContinue())
      {
        break;
      }

      visitItem(visitor, item);
    }
  }

  /**
   * Recursively visits the specified item using the specified visitor.
   *
   * @param visitor The visitor to traverse with.
   * @param item The item to visit.
   */
  private void visitItem(ItemVisitor visitor, Item item)
  {
    visitor.visit(item);

    // Checked right after each visit, so a stop signal from visit skips that item's children and
    // all remaining siblings.
    if (!visitor.shouldContinue())
    {
      return;
    }

    for (Item childItem : item.getItems())
    {
      if (!visitor.shouldContinue())
      {
        break;
      }
      visitItem(visitor, childItem);
    }
  }

  /**
   * Stays "hierarchical" only until the reader calls the setter; a missing attribute then sets it
   * to null.
   */
  private String _structure = DEFAULT_STRUCTURE;
  private String _title = null;
  private final Map<String, Item> _items = new LinkedHashMap<String, Item>();

  // Static constants.
  private static final String DEFAULT_STRUCTURE = "hierarchical";
}
