package blackboard.apps.cx.manifest;

/**
 * Indicates that a class (usually a subclass of {@link ManifestElement}) has an IMSCP
 * <code>&lt;metadata&gt;</code> element.
 */
public interface HasMetadata
{
  /**
   * Returns the IMSCP metadata for this object.
   * 
   * @return The associated metadata, or <code>null</code> if none exists.
   */
  public abstract Metadata getMetadata();
  
  /**
   * Sets the given metadata object for this object.  Previous metadata information is lost.
   * 
   * @param md The metadata object.
   */
  public abstract void setMetadata(Metadata md);
}
