/*
 * Gives every CustomHandler callback an empty body; ManifestReader uses it as its default handler,
 * so it can call each hook without null checks when no custom handler is passed.
 */
package blackboard.apps.cx.manifest;

import org.dom4j.Element;

public class NullCustomHandler implements CustomHandler
{
  public void handleManifest(Manifest manifest, Element element) {}

  public void handleMetadata(Metadata metadata, Element element) {}

  public void handleOrganization(Organization organization, Element element) {}

  /**
   * ManifestReader calls this for each item before visiting that item's children; here it ignores
   * both arguments.
   */
  public void handleItem(Item item, Element element) {}

  public void handleResource(Resource resource, Element element) {}

  public void handleResourceFile(ResourceFile resourceFile, Element element) {}

  public void handleDependency(Dependency dependency, Element element) {}
}
