package blackboard.apps.cx.manifest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for manifest elements.  This class retains all of the attributes
 * that are found on each element generally.  Attributes inheriting from the base
 * schema are protected by getters and setters.  Unknown or non-standard attributes
 * are grouped together in a Map that can be accessed through getters and setters.
 * Also in this class is the pointer to the parent element which is managed via
 * getter and setter.
 */
public abstract class ManifestElement
{
  /**
   * Constructor.
   *
   * @param parent
   *          The parent element of this element. It may be null for some
   *          elements.
   */
  public ManifestElement(ManifestElement parent)
  {
    // The parent is only stored; the parent's child collections are not updated.
    _parent = parent;
  }

  /**
   * Retrieves the parent element.  It may be <code>NULL</code> for some elements.
   *
   * @return The parent element.
   */
  public ManifestElement getParent()
  {
    return _parent;
  }

  /**
   * Sets the parent for this element.
   * @param parent The new parent.
   */
  public void setParent(ManifestElement parent)
  {
    // Re-parenting does not move the element between child collections.
    _parent = parent;
  }

  /**
   * Retrieves the names of attributes not recognized by any 
   * of the other attribute setters/getters.  It is often used by custom
   * element handlers to get attributes initially handled by other handlers.
   *
   * @return The unrecognized attribute names.
   */
  public Iterable<String> getOtherAttributeNames()
  {
    // Returned as a live view of the map, in the order attributes were added.
    return _otherAttributes.keySet();
  }

  /**
   * Retrieve the value for a given entry in the other attribute map.
   * 
   * @param key The entry to retrieve.
   * @return The entry's value, or <code>NULL</code> if not found.
   */
  public String getOtherAttributeValue(String key)
  {
    return _otherAttributes.get(key);
  }

  /**
   * Add a value to the other attrib map.
   * 
   * @param key The entry to add.
   * @param val The value to associate with this entry.
   */
  public void addOtherAttribute(String key, String val)
  {
    // Adding an existing key replaces its value and keeps the key's original position.
    _otherAttributes.put(key, val);
  }

  /**
   * Returns the count of other attributes on this element.
   * 
   * @return The number of other attributes.
   */
  public int getOtherAttributeCount()
  {
    return _otherAttributes.size();
  }

  /**
   * Returns the custom data for this element that is managed by clients.  It can have
   * any arbitrary value and has no meaning to the manifest API.  Clients may store
   * an object for each manifest element object that they are interested in.
   * 
   * @return The custom data, or <code>NULL</code> if unspecified.
   */
  public Object getCustomData()
  {
    return _customData;
  }

  /**
   * Set the custom data for the manifest element.
   * 
   * @param customData The object to use as custom data.  It can be any arbitrary object.
   */
  public void setCustomData(Object customData)
  {
    _customData = customData;
  }

  /**
   * Opaque to this API; clients store whatever they need here.
   */
  private Object _customData = null;
  private ManifestElement _parent = null;
  private final Map<String, String> _otherAttributes = new LinkedHashMap<String, String>();
}
