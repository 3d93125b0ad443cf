/*
 * Checked exception for failures while setting up a move, carrying a message and optionally the
 * exception that caused it.
 */
package blackboard.apps.mover;

import blackboard.base.NestedException;

public class MoverException extends NestedException
{
  private static final long serialVersionUID = 989456987439201489L;

  public MoverException( String msg )
  {
    super( msg );
  }

  public MoverException( String msg, Exception nestedException )
  {
    super( msg, nestedException );
  }
}
