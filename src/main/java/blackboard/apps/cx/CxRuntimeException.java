/*
 * Unchecked exception for Cx failures that carries a message and may wrap a nested cause.
 */
package blackboard.apps.cx;

import blackboard.base.NestedRuntimeException;

public class CxRuntimeException extends NestedRuntimeException
{
  private static final long serialVersionUID = 7524250256449560422L;

  public CxRuntimeException(String msg)
  {
    super(msg);
  }

  public CxRuntimeException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
