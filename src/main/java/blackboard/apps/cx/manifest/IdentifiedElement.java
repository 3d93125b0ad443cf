package blackboard.apps.cx.manifest;

/**
 * Abstract implementation representing a manifest element that should have an ID.
 */
public abstract class IdentifiedElement extends ManifestElement implements HasMetadata
{
  /**
   * Constructor.
   * 
   * @param parent See {@link ManifestElement#ManifestElement(ManifestElement)}.
   * @param id The identifier of this element.  Should not be <code>NULL</code>
   */
  public IdentifiedElement(ManifestElement parent, String id)
  {
    super(parent);
    // The id doubles as the key in the parent's child maps, so it should be unique among siblings.
    _identifier = id;
  }
  
  /**
   * Gets the identifier for this element.
   * 
   * @return The identifier. It may be <code>NULL</code> if none was assigned.
   */
  public String getIdentifier()
  {
    return _identifier;
  }
  
  /**
   * Gets the metadata for the element, if one exists.
   * 
   * @return The metadata, or <code>NULL</code>.
   */
  public Metadata getMetadata()
  {
    return _metadata;
  }
  
  /**
   * Sets the metadata for the element.
   * 
   * @param md The metadata object to set.
   */
  public void setMetadata(Metadata md)
  {
    _metadata = md;
  }
  
  private String _identifier = null;
  private Metadata _metadata = null;
}
