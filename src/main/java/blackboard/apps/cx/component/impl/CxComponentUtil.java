package blackboard.apps.cx.component.impl;

import blackboard.platform.cx.component.CxComponent;

public class CxComponentUtil
{
  /**
   * Returns the resource type to use when creating resources for this component.
   * @param component The component
   * @return The matching resource type.
   */
  public static String getResourceType(CxComponent component)
  {
    // The handle is appended as given, so handle "foo" yields "resource/x-foo"; a null handle
    // yields "resource/x-null".
    return "resource/x-" + component.getComponentHandle();
  }
}
