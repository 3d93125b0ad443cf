package blackboard.apps.cx.manifest;

import org.dom4j.Element;

/**
 * Interface to allow custom extensions to manifest parsing.  The onus is on the
 * implementor to properly handle elements and their descendents.
 */
public interface CustomHandler
{
  /**
   * One callback per element kind; each receives the parsed model object and its source DOM
   * element.
   */
  public void handleManifest(Manifest manifest, Element manifestElement);
  public void handleMetadata(Metadata metadata, Element mdElement);
  public void handleOrganization(Organization organization, Element orgElement);
  public void handleItem(Item item, Element itemElement);
  public void handleResource(Resource resource, Element resElement);
  public void handleResourceFile(ResourceFile resourceFile, Element fileElement);
  public void handleDependency(Dependency dependency, Element dependencyElement);
}
