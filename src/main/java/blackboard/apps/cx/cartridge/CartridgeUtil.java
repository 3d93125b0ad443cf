package blackboard.apps.cx.cartridge;

import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.util.URLUTF8Encoder;

import java.util.List;

/**
 * This is a utility class to use in conjuction with the CartridgeAuth controller.
 * It provides functionality that helps to determine if a new piece of content 
 * should be controlled by auth and also allows easy creation of a URL to auth 
 * for a piece of content.
 *
 */
public class CartridgeUtil
{

  /**
   * Here we will just look at the newly created content and determine if it is 
   * included in a cartridge package. If any child of the parent
   * or the parent itself comes from a cartridge package, we will return true.
   * 
   * @param item
   * @param children
   * @return true if parent or children from the list come from a cartridge
   */
  public static boolean isAuthRequired(Content item, List<Content> children)
  {
    // Both arguments are required. An empty children list is allowed, and then only the item
    // decides.
    if(null == item || null == children)
    {
      throw new IllegalArgumentException("invalid parameter");
    }

    if(item.getIsFromCartridge())
    {
      return true;
    }

    for(Content child : children)
    {
      if(child.getIsFromCartridge())
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Builds /webapps/blackboard/execute/cartridgeAuth?courseId=X&newLoc=<encoded URL>. courseId is
   * appended unencoded. returnUrl is encoded because it can hold ? and & of its own, and a null
   * returnUrl omits newLoc.
   */
  public static String getAuthUrl(String courseId, String returnUrl)
  {
    if(null == courseId)
    {
      throw new IllegalArgumentException("invalid parameter");
    }

    final StringBuilder sb = new StringBuilder("/webapps/blackboard/execute/cartridgeAuth");
    sb.append("?courseId=").append(courseId);
    if(null != returnUrl)
    {
      sb.append("&newLoc=").append(URLUTF8Encoder.encode(returnUrl));
    }
    return sb.toString();
  }

  /**
   * A null Id throws NullPointerException here, not the IllegalArgumentException of the String
   * overload.
   */
  public static String getAuthUrl(Id courseId, String returnUrl)
  {
    return getAuthUrl(courseId.toExternalString(), returnUrl);
  }
}
