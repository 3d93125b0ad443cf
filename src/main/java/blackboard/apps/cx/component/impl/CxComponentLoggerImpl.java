/*
 * Adapts the component logging interface onto a CxControl, forwarding each call unchanged to the
 * CxControl method for the same level.
 */
package blackboard.apps.cx.component.impl;

import blackboard.apps.cx.CxControl;
import blackboard.platform.cx.component.CxComponentLogger;

public class CxComponentLoggerImpl implements CxComponentLogger
{
  private CxControl _cxControl;

  public CxComponentLoggerImpl(CxControl cxControl)
  {
    _cxControl = cxControl;
  }

  public void logError(String message, Throwable e)
  {
    // The CxControl form takes the throwable first, the reverse of this method's parameter order.
    _cxControl.logError(e, message);
  }

  public void logError(String message)
  {
    _cxControl.logError(message);
  }

  public void logInfo(String message)
  {
    _cxControl.logInfo(message);
  }

  public void logWarning(String message)
  {
    _cxControl.logWarning(message);
  }
}
