package blackboard.apps.cx;

import blackboard.base.NestedException;

/**
 * <p>
 * This <code>CxException</code> indicates that an exception occurred 
 * within the Content Exchange processing.
 */
public class CxException extends NestedException
{
  /**
   * The fixed serial version keeps serialized exceptions compatible as long as the fields stay the
   * same.
   */
  private static final long serialVersionUID = 989456987439201489L;

  /**
   * CxException Message Constructor
   * 
   * @param msg String
   */
  public CxException(String msg)
  {
    super(msg);
  }

  /**
   * CxException Nested Exception Constructor 
   *
   * @param msg String
   * @param nestedException Exception
   */
  public CxException(String msg, Exception nestedException)
  {
    // The nested exception is kept as the cause.
    super(msg, nestedException);
  }
}
