package blackboard.apps.cx.manifest;

/**
 * Represents an IMSCP dependency element.
 */
public class Dependency extends ManifestElement
{
  /**
   * See {@link ManifestElement#ManifestElement(ManifestElement)}.
   */
  public Dependency(Resource parent)
  {
    // The parent is always a Resource.
    super(parent);
  }
  
  /**
   * Returns the IDREF of the dependent resource for this dependency.
   */
  public String getIdentifierRef()
  {
    return _identifierRef;
  }

  /**
   * Sets the id ref of the dependent resource for this dependency.  This should be the
   * ID of the dependent resource.
   * 
   * @param identifierRef The dependent resource ID.
   */
  public void setIdentifierRef(String identifierRef)
  {
    // The value is not checked against the manifest, so it may name a resource that does not
    // exist.
    _identifierRef = identifierRef;
  }
  
  private String _identifierRef = null;
}
