/*
 * Copies a resource's "baseurl" attribute into its base URI when the base URI is empty; resource
 * file elements get no handling here.
 */
package blackboard.apps.cx.bb.manifest;

import blackboard.apps.cx.manifest.NullCustomHandler;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.manifest.ResourceFile;
import blackboard.util.StringUtil;

import org.dom4j.Element;

public class BbCustomHandler extends NullCustomHandler
{
  public void handleResourceFile(ResourceFile resFile, Element element)
  {
  }
  public void handleResource(Resource resource, Element element)
  {
    if(StringUtil.isEmpty(resource.getBaseUri()))
    {
      resource.setBaseUri(resource.getOtherAttributeValue("baseurl"));
    }
  }
}
