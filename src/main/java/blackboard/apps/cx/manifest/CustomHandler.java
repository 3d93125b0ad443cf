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
  public void handleManifest(Manifest manifestParent, Element manifestElement);
  public void handleMetadata(Metadata mdParent, Element mdElement);
  public void handleOrganization(Organization orgParent, Element orgElement);
  public void handleItem(Item itemParent, Element itemElement);
  public void handleResource(Resource resParent, Element resElement);
  public void handleResourceFile(ResourceFile fileParent, Element fileElement);
  public void handleDependency(Dependency dependencyParent, Element dependencyElement);
}
