package blackboard.apps.cx.manifest;

/**
 * Abstraction of an IMS Content Package Resource File.
 */
public class ResourceFile extends ManifestElement implements HasMetadata
{
  public ResourceFile(Resource parent)
  {
    // Metadata is held by this file and given with setMetadata; the reader sets it only when a
    // metadata child is present.
    super(parent);
  }

  /** Returns the href URI for the file.
   */
  public String getHref()
  {
    return _href;
  }

  /** Sets the href URI for the file.
   */
  public void setHref(String href)
  {
    _href = href;
  }

  public Metadata getMetadata()
  {
    return _metadata;
  }

  public void setMetadata(Metadata metadata)
  {
    _metadata = metadata;
  }

  private String  _href     = null;
  private Metadata _metadata = null;
}
