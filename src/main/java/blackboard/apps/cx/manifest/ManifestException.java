/*
 * Checked exception for manifest handling, whose constructors mirror Exception's and keep a nested
 * cause where one is given.
 */
package blackboard.apps.cx.manifest;

/**
 * Exception class for the manifest packages.
 */
public class ManifestException extends Exception
{
  /**
   * A fixed serial version keeps serialized forms compatible.
   */
  private static final long serialVersionUID = -5149348533292577097L;

  public ManifestException()
  {
    super();
  }
    
  public ManifestException(String msg)
  {
    super(msg);
  }
    
  public ManifestException(Exception nestedException)
  {
    super(nestedException);
  }

  public ManifestException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
