package blackboard.apps.cx.manifest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class representing an IMSCP item element.
 */
public class Item extends IdentifiedElement implements HasItems
{
  /**
   * See {@link IdentifiedElement#IdentifiedElement(ManifestElement, String)}.
   */
  public Item(Organization orgParent, String id)
  {
    super(orgParent, id);
  }

  /**
   * See {@link IdentifiedElement#IdentifiedElement(ManifestElement, String)}.
   */
  public Item(Item itemParent, String id)
  {
    super(itemParent, id);
  }

  /**
   * See {@link IdentifiedElement#IdentifiedElement(ManifestElement, String)}.
   */
  public Item(HasItems otherParent, String id)
  {
    // The cast fails with ClassCastException when the HasItems implementation is not a
    // ManifestElement.
    super((ManifestElement)otherParent, id);
  }

  /**
   * Returns the item title.
   * 
   * @return  The title.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Sets the item title.
   * 
   * @param strTitle  The title to set.
   */
  public void setTitle(String strTitle)
  {
    _title = strTitle;
  }

  /**
   * Returns the IDREF of the resource associated with this item.
   * 
   * @return  The resource (or its manifest) IDREF.
   */
  public String getIdentifierRef()
  {
    return _identifierRef;
  }

  /**
   * Sets the resource IDREF for this item.
   * 
   * @param identifierRef The resource (or its manifest) IDREF.
   */
  public void setIdentifierRef(String identifierRef)
  {
    _identifierRef = identifierRef;
  }

  /**
   * Indicates whether or not this item is instructed to be visible by the author.
   * 
   * @return  <code>true</code> if the item is visible, <code>false</code> if not.
   */
  public boolean isVisible()
  {
    return _isVisible;
  }

  /**
   * Sets whether or not this item is visible.
   * 
   * @param isVisible The visibility flag.
   */
  public void setVisible(boolean isVisible)
  {
    _isVisible = isVisible;
  }

  /**
   * Gets the encoded parameter string for this item.  It should be by the custom
   * handler if present.
   * 
   * @return  The parameter string.
   */
  public String getParameters()
  {
    return _parameters;
  }

  /**
   * Sets the encoded parameter string for this item.
   * 
   * @param parameters  The parameter string.
   */
  public void setParameters(String parameters)
  {
    _parameters = parameters;
  }
  
  /**
   * Retrieves all child {@link Item}s contained by this instance.
   * 
   * @return All child {@link Item}s.
   */
  public Iterable<Item> getItems()
  {
    return _items.values();
  }

  /**
   * Adds the given child {@link Item} to this instance.
   * 
   * @param item The {@link Item} to add.
   */
  public void addItem(Item item)
  {
    // Children are keyed by identifier; adding a second child with the same id replaces the first
    // but keeps the first one's position.
    _items.put(item.getIdentifier(), item);
  }

  /**
   * Retrieve the given child {@link Item} from this instance.
   * 
   * @param id The identifier of the child {@link Item}.
   * @return The requested {@link Item}, or <code>NULL</code> if it wasn't found.
   */
  public Item getItem(String id)
  {
    return _items.get(id);
  }

  /**
   * Determines the number of child {@link Item}s contained by this instance.
   * 
   * @return The child {@link Item} count.
   */
  public int getItemCount()
  {
    return _items.size();
  }

  private String _title = null;
  private String _identifierRef = null;
  /**
   * Items are visible unless told otherwise.
   */
  private boolean _isVisible = true;
  private String _parameters = null;
  /**
   * LinkedHashMap keeps children in the order they were added.
   */
  private final Map<String, Item> _items = new LinkedHashMap<String, Item>();
}
