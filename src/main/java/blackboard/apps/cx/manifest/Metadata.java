package blackboard.apps.cx.manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction of a Metadata element.
 */
public class Metadata extends ManifestElement
{
  public Metadata(ManifestElement parent)
  {
    super(parent);
  }

  public Metadata(HasMetadata parent)
  {
    super((ManifestElement)parent);
  }

  /** Returns metadata property map, if any.
   */
  public Map<String, String> getProperties()
  {
    return _properties;
  }

  /** Sets metadata property map.
   */
  public void setProperties(Map<String, String> properties)
  {
    _properties = properties;
  }

  /** Returns metadata property value if any, for given property name.
   */
  public String getProperty(String name)
  {
    return _properties.get(name);
  }

  /** Adds a metadata property.
   */
  public void addProperty(String name, String value)
  {
    _properties.put(name, value);
  }

  /**
   * The map starts empty, but setProperties can replace it with null, after which the get and add
   * methods throw.
   */
  private Map<String, String> _properties = new HashMap<String, String>();
}
