package blackboard.apps.cx.manifest;

import blackboard.apps.cx.util.CxUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
 * Reads IMS Content Package web content manifests
 */
public final class ManifestReader
{
  /** Given the path to directory containing the manifest, or the manifest file
   *     itself, parses and populates a Manifest object.
   */
  public Manifest read(File file) throws ManifestException
  {
    return read(file, null);
  }

  /** Given the path to directory containing the manifest, or the manifest file
   *     itself, parses and populates a Manifest object. Accepts custom handler.
   */
  public Manifest read(File file, CustomHandler handler) throws ManifestException
  {
    // The reader keeps the file and handler in fields, so one instance must not parse two packages
    // at once; a handler set here also stays in place for later calls that pass null.
    _file = file;
    if( handler != null )
    {
      _handler = handler;
    }
    /* Check that the object exists, and that it is either a directory or file.
     */
    boolean bValidFile = false;
    if( file != null && file.exists() )
    {
      if( file.isDirectory() )
      {
        // A directory must hold the manifest under exactly this name; no other file in it is
        // searched for.
        File manifestFile = new File(file, "imsmanifest.xml");
        if( !manifestFile.exists() )
        {
          throw new ManifestException(CxUtil.getBundle().getString("manifestreader.manifest.not.found"));
        }
        else
        {
          _file = manifestFile;
          bValidFile = true;
        }
      }
      else  // is file
      {
        // Any existing non-directory path is accepted here; whether it is really a manifest is
        // settled only by the root element check after parsing.
        bValidFile = true;
      }
    }
    // If we don't have a non-null file object, we're hosed. Bail out.
    if( !bValidFile )
    {
      throw new ManifestException(CxUtil.getBundle().getString("manifest.invalid.package.dir"));
    }
    /* Parse the document into a dom4j object. Search for the manifest
     *  element. Use that as the root element for building the Manifest object
     *  tree.
     */
    try
    {
      final SAXReader          reader = new SAXReader();
      // Do not resolve external entities.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both entity features are turned off before the read, so external entities in the package
      // are not fetched; the external DTD is not loaded and entity expansion is bounded.
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      reader.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
      final org.dom4j.Document doc    = reader.read(_file);
      final org.dom4j.Element  manifestElement = doc.getRootElement();
      // Only the local name is compared, so a root "manifest" element in any namespace or prefix
      // is accepted.
      if( !manifestElement.getName().equals(MANIFEST) )
      {
        throw new ManifestException(
         CxUtil.getBundle().getString("manifestreader.invalid.manifest", MANIFEST));
      }
      // All done. Return the Manifest object.
      return buildManifest(null, manifestElement);
    }
    catch( Exception e )
    {
      // ManifestExceptions thrown inside the try pass through unchanged; any other parse or I/O
      // failure is wrapped, so callers only ever see ManifestException.
      if( e instanceof ManifestException )
      {
        throw((ManifestException)e);
      }
      else
      {
        throw new ManifestException(e);
      }
    }
  }

  /** Given a parent Manifest and a dom4j Element capable of defining a Manifest,
   *  builds and populates a Manifest object, associating to the parent manifest
   *  if it exists.
   */
  private blackboard.apps.cx.manifest.Manifest buildManifest(
   blackboard.apps.cx.manifest.Manifest parent,
   org.dom4j.Element manifestElement)
   throws ManifestException
  {
    // Populate and initialize the object.
    blackboard.apps.cx.manifest.Manifest manifest =
     new blackboard.apps.cx.manifest.Manifest(parent,
      getIdentifier(manifestElement));
    // Missing attributes come back as null from dom4j and are stored as null, not as an empty
    // string.
    manifest.setVersion(manifestElement.attributeValue(VERSION));
    manifest.setEncoding(manifestElement.getDocument().getXMLEncoding());
    setOtherAttributes(manifest, manifestElement, MANIFEST_ATTRIB_IGNORE_LIST);
    /* Manifest child elements (optional): metadata, organizations, resources,
     *  manifest.
     *  As elements are found, run their builder methods and invoke any
     *  custom handlers and handle associations to this extant manifest object.
     */
    org.dom4j.Element      element;
    // Children are handled in document order, so nested manifests are built and attached before
    // the handler runs for their parent.
    for(@SuppressWarnings("unchecked")
    Iterator<org.dom4j.Element> children = manifestElement.elementIterator();
     children.hasNext();)
    {
      element = children.next();
      String name = element.getName();
      if( name.equals(METADATA) )
      {
        processManifestMetadata(manifest, element);
      }
      else if( name.equals(ORGS) || name.equals(ORG) )
      {
        // A bare organization element directly under the manifest is accepted as if it were an
        // organizations wrapper holding it.
        processOrganizations(manifest, element);
      }
      else if( name.equals(RESOURCES) )
      {
        processResources(manifest, element);
      }
      else if( name.equals(MANIFEST) )
      {
        // Nested manifests recurse with no depth limit; deep nesting grows the stack one frame set
        // per level.
        manifest.addManifest(buildManifest(manifest, element));
      }
      // Ignore other elements.
    }
    // Process custom handler
    _handler.handleManifest(manifest, manifestElement);
    // Return the object.
    return manifest;
  }

  /** Processes the manifest's metadata element and reads the schema and schema
   *  version from it. Associates the metadata to the manifest.
   */
  private void processManifestMetadata(blackboard.apps.cx.manifest.Manifest manifest,
   org.dom4j.Element metadataElement)
  {
    processMetadata(manifest, metadataElement);
    // elementText returns null when the schema child is absent, leaving the schema unset.
    manifest.setSchema(metadataElement.elementText(SCHEMA));
    manifest.setSchemaVersion(metadataElement.elementText(SCHEMAVERSION));
  }

  /** Given an element that defines metadata for an object, builds and populates
   *  a Metadata object. Processes any custom handler and associates to the
   *  owning object.
   */
  private void processMetadata(blackboard.apps.cx.manifest.HasMetadata hasMetadata,
   org.dom4j.Element metadataElement)
  {
    blackboard.apps.cx.manifest.Metadata metadata =
     buildMetadata(hasMetadata, metadataElement);
    // Associate metadata to owner.
    hasMetadata.setMetadata(metadata);
    // Process custom handler
    _handler.handleMetadata(metadata, metadataElement);
  }

  /** Searches for metadata element in the given element, and processes if found.
   */
  private void lookForAndProcessMetadata(blackboard.apps.cx.manifest.HasMetadata hasMetadata,
   org.dom4j.Element parentElement)
  {
    org.dom4j.Element metadataElement = parentElement.element(METADATA);
    if( metadataElement != null )
    {
      processMetadata(hasMetadata, metadataElement);
    }
  }

  /** Given a metadata element, builds a Metadata object holding the element's
   *  attributes.
   */
  private blackboard.apps.cx.manifest.Metadata buildMetadata(blackboard.apps.cx.manifest.HasMetadata parent,
   org.dom4j.Element metadataElement)
  {
    blackboard.apps.cx.manifest.Metadata metadata =
     new blackboard.apps.cx.manifest.Metadata(parent);
    setOtherAttributes(metadata, metadataElement, null);
    return metadata;
  }

  /** Given a Manifest object and a dom4j Element capable of defining 1 or more
   *  organizations, builds and associates each to the Manifest object.
   */
  private void processOrganizations(blackboard.apps.cx.manifest.Manifest manifest,
   org.dom4j.Element orgsElement)
  {
    // There should be 1 organizations element containing 1 or more organization
    //  element definitions. however, we'll allow for just 1 organization definition.
    String defaultOrg = orgsElement.attributeValue(DEFAULT);
    org.dom4j.Element               element;
    blackboard.apps.cx.manifest.Organization organization = null;
    @SuppressWarnings("unchecked")
    Iterator<org.dom4j.Element> orgs = orgsElement.getName().equals(ORG)
     ? Collections.singletonList(orgsElement).iterator()
     : orgsElement.elementIterator(ORG);
    // Fall back to tableofcontents elements if there are no organization elements.
    if( !orgs.hasNext() )
    {
      // The fallback is used only when there is not a single organization child; mixed content
      // reads organization elements alone.
      orgs = orgsElement.elementIterator("tableofcontents");
    }
    while( orgs.hasNext() )
    {
      element = orgs.next();
      organization = buildOrganization(manifest, element);
      // Called on the identifier, so an organization without an identifier attribute throws a
      // NullPointerException; a missing default attribute just marks none as default.
      boolean bIsDefault = (organization.getIdentifier().equals(defaultOrg));
      manifest.addOrganization(organization, bIsDefault);
      // Process custom handler
      _handler.handleOrganization(organization, element);
    }
  }

  /** Builds and populates an Organization object from a dom4j Element containing
   *  an organization definition.
   */
  private blackboard.apps.cx.manifest.Organization buildOrganization(
   blackboard.apps.cx.manifest.Manifest manifest, org.dom4j.Element orgElement)
  {
    // Populate and initialize the object.
    blackboard.apps.cx.manifest.Organization org =
     new blackboard.apps.cx.manifest.Organization(manifest, getIdentifier(orgElement));
    org.setStructure(orgElement.attributeValue(STRUCTURE));
    org.setTitle(getTitle(orgElement));
    setOtherAttributes(org, orgElement, ORGANIZATION_ATTRIB_IGNORE_LIST);
    /* Organization child elements (optional): metadata, item.
     */
    lookForAndProcessMetadata(org, orgElement);
    // Metadata is attached before items are walked, so handlers for items can already see the
    // organization's metadata.
    traverseItemTree(org, orgElement);
    // Return the object.
    return org;
  }

  /** Given an Organization or Item object and a dom4j Element capable of
   *  defining 0 or more items, recursively builds and associates each to the
   *  object and navigates any metadata and itemized content.
   */
  private void traverseItemTree(
   blackboard.apps.cx.manifest.HasItems parent,
   org.dom4j.Element parentElement)
  {
    org.dom4j.Element element;
    for(@SuppressWarnings("unchecked")
    Iterator<org.dom4j.Element> items = parentElement.elementIterator(ITEM);
     items.hasNext();)
    {
      element = items.next();
      // For each item element found, build an Item object and set to parent.
      blackboard.apps.cx.manifest.Item item = buildItem(parent, element);
      // The item is added before its children are walked, and the handler runs on it before its
      // descendants are built.
      parent.addItem(item);
      // Process custom handler
      _handler.handleItem(item, element);
      // Recurse to traverse child items
      traverseItemTree(item, element);
    }
  }

  /** Builds and populates an Item object.
   */
  private blackboard.apps.cx.manifest.Item buildItem(
   blackboard.apps.cx.manifest.HasItems parent,
   org.dom4j.Element itemElement)
  {
    // Populate the object.
    blackboard.apps.cx.manifest.Item item =
     new blackboard.apps.cx.manifest.Item(parent, getIdentifier(itemElement));
    item.setIdentifierRef(itemElement.attributeValue(IDENTIFIERREF));
    item.setTitle(getTitle(itemElement));
    // A missing isvisible attribute defaults to "true"; any value other than a case-insensitive
    // "true" makes the item hidden.
    item.setVisible(Boolean.valueOf(itemElement.attributeValue(ISVISIBLE, TRUE)));
    item.setParameters(itemElement.attributeValue(PARAMETERS));
    setOtherAttributes(item, itemElement, ITEM_ATTRIB_IGNORE_LIST);
    /* Item child elements (optional): metadata, item.
     * NOTE: Item children are also Items, and are handled by the recursion
     *  that is processing Item children as well as Organization children.
     */
    lookForAndProcessMetadata(item, itemElement);
    // Return the object.
    return item;
  }

  /** Given a Manifest object and a dom4j Element capable of defining 1 or more
   *  resources, builds and associates each to the object.
   */
  private void processResources(blackboard.apps.cx.manifest.Manifest manifest,
   org.dom4j.Element resourcesElement)
  {
    // There should be 1 resources element containing 1 or more resource
    //  element definitions.
    org.dom4j.Element                     element;
    blackboard.apps.cx.manifest.Resource resource;
    for(@SuppressWarnings("unchecked") Iterator<org.dom4j.Element> resources = resourcesElement.elementIterator(RESOURCE);
     resources.hasNext();)
    {
      element = resources.next();
      // For each resource element found, build a Resource object and set to manifest.
      resource = buildResource(manifest, element);
      manifest.addResource(resource);
      // Process custom handler
      _handler.handleResource(resource, element);
    }
  }

  /** Builds and populates a Resource object.
   */
  private blackboard.apps.cx.manifest.Resource buildResource(
   blackboard.apps.cx.manifest.Manifest manifest,
   org.dom4j.Element resourceElement)
  {
    // Populate the object.
    blackboard.apps.cx.manifest.Resource resource =
     new blackboard.apps.cx.manifest.Resource(manifest, getIdentifier(resourceElement));
    resource.setType(resourceElement.attributeValue(TYPE));
    resource.setHref(resourceElement.attributeValue(HREF));
    // xml:base is read by qualified name in the XML namespace; the ignore list below uses the
    // "xml:base" string, which matches it by qualified name.
    resource.setBaseUri(resourceElement.attributeValue(new QName(XML_BASE, Namespace.XML_NAMESPACE)));
    setOtherAttributes(resource, resourceElement, RESOURCE_ATTRIB_IGNORE_LIST);
    /* Resource child elements (optional): metadata, file, dependency.
     */
    org.dom4j.Element      element;
    for(@SuppressWarnings("unchecked")
    Iterator<org.dom4j.Element> children = resourceElement.elementIterator();
     children.hasNext();)
    {
      element = children.next();
      String name = element.getName();
      if( name.equals(METADATA) )
      {
        processMetadata(resource, element);
      }
      else if( name.equals(FILE) )
      {
        blackboard.apps.cx.manifest.ResourceFile resourceFile =
         buildResourceFile(resource, element);
        resource.addResourceFile(resourceFile);
        // Process custom handler
        _handler.handleResourceFile(resourceFile, element);
      }
      else if( name.equals(DEPENDENCY) )
      {
        blackboard.apps.cx.manifest.Dependency dependency =
         buildDependency(resource, element);
        resource.addDependency(dependency);
        // Process custom handler
        _handler.handleDependency(dependency, element);
      }
      // ignore other elements
    }
    // Return the object.
    return resource;
  }

  /** Builds and populates a ResourceFile object.
   */
  private blackboard.apps.cx.manifest.ResourceFile buildResourceFile(
   blackboard.apps.cx.manifest.Resource resource,
   org.dom4j.Element fileElement)
  {
    // Populate the object.
    blackboard.apps.cx.manifest.ResourceFile resourceFile =
     new blackboard.apps.cx.manifest.ResourceFile(resource);
    resourceFile.setHref(fileElement.attributeValue(HREF));
    setOtherAttributes(resourceFile, fileElement, FILE_ATTRIB_IGNORE_LIST);
    /* ResourceFile child elements (optional): metadata.
     */
    lookForAndProcessMetadata(resourceFile, fileElement);
    // Return the object.
    return resourceFile;
  }

  /** Builds and populates a Dependency object.
   */
  private blackboard.apps.cx.manifest.Dependency buildDependency(
   blackboard.apps.cx.manifest.Resource resource,
   org.dom4j.Element dependElement)
  {
    // Populate the object.
    blackboard.apps.cx.manifest.Dependency dependency =
     new blackboard.apps.cx.manifest.Dependency(resource);
    dependency.setIdentifierRef(dependElement.attributeValue(IDENTIFIERREF));
    setOtherAttributes(dependency, dependElement, DEPENDENCY_ATTRIB_IGNORE_LIST);
    // Return the object.
    return dependency;
  }

  /** Given a dom4j Element, returns the definition's unique identifier, if
   *  it exists in the Element.
   */
  private String getIdentifier(org.dom4j.Element element)
  {
    return element.attributeValue(IDENTIFIER);
  }

  /** Given a ManifestElement object, probes a dom4j Element for attributes
   *  that are not otherwise handled, and adds to the object's attribute inventory.
   */
  private void setOtherAttributes(blackboard.apps.cx.manifest.ManifestElement entity,
   org.dom4j.Element element, String[] ignoreList)
  {
    Iterator<org.dom4j.Attribute> attributes = element.attributeIterator();
    org.dom4j.Attribute           attribute;
    String                        name;
    while( attributes.hasNext() )
    {
      attribute = attributes.next();
      // Some attributes we just want to ignore.
      name      = attribute.getQualifiedName();
      // Names are matched by qualified name, so a prefixed attribute such as "x:identifier" is not
      // ignored and gets stored.
      if( ignoreList == null || !isNameInArray(ignoreList, name) )
      {
        // Anything leftover, we want to squirrel away just in case it is
        //  needed at some point.
        entity.addOtherAttribute(name, attribute.getValue());
      }
    }
  }

  // Util method examines that given string array for existing contents that
  //  match the given name.
  private boolean isNameInArray(String[] strs, String name)
  {
    for( String str : strs )
    {
      if( str.equals(name) )
      {
        return true;
      }
    }
    return false;
  }

  // Gets an Item or Organization title.
  private String getTitle(org.dom4j.Element element)
  {
    // An empty or missing title attribute falls back to the text of a title child element, which
    // may itself be null.
    String title = element.attributeValue(TITLE);
    if( StringUtil.isEmpty(title) )
    {
      title = element.elementText(TITLE);
    }
    return title;
  }

  /** Disallow instantiation from outside.
   */
  private ManifestReader()
  {
    // do nothing.
  }

  /** Factory method; returns a new reader.
   */
  public static ManifestReader getInstance()
  {
    return new ManifestReader();
  }

  // Static constants.
  private static final String   MANIFEST                   = "manifest";
  private static final String   METADATA                   = "metadata";
  private static final String   VERSION                    = "version";
  private static final String   SCHEMA                     = "schema";
  private static final String   SCHEMAVERSION              = "schemaversion";
  private static final String   ORGS                       = "organizations";
  private static final String   DEFAULT                    = "default";
  private static final String   ORG                        = "organization";
  private static final String   ITEM                       = "item";
  private static final String   STRUCTURE                  = "structure";
  private static final String   IDENTIFIERREF              = "identifierref";
  private static final String   IDENTIFIER                 = "identifier";
  private static final String   TITLE                      = "title";
  private static final String   ISVISIBLE                  = "isvisible";
  private static final String   PARAMETERS                 = "parameters";
  private static final String   RESOURCES                  = "resources";
  private static final String   RESOURCE                   = "resource";
  private static final String   FILE                       = "file";
  private static final String   DEPENDENCY                 = "dependency";
  private static final String   TYPE                       = "type";
  private static final String   HREF                       = "href";
  private static final String   XML_BASE                   = "base";
  private static final String   TRUE                       = "true";

  private               File              _file            = null;
  /**
   * The no-op handler is the default, so handler calls never need a null check.
   */
  private               CustomHandler     _handler         = new NullCustomHandler();

  private static final String[] MANIFEST_ATTRIB_IGNORE_LIST =
  { IDENTIFIER, VERSION };

  private static final String[] ORGANIZATION_ATTRIB_IGNORE_LIST =
  { IDENTIFIER, STRUCTURE };

  private static final String[] ITEM_ATTRIB_IGNORE_LIST =
  { IDENTIFIER, IDENTIFIERREF, ISVISIBLE, PARAMETERS };

  private static final String[] RESOURCE_ATTRIB_IGNORE_LIST =
  { IDENTIFIER, TYPE, HREF, "xml:" + XML_BASE };

  private static final String[] FILE_ATTRIB_IGNORE_LIST =
  { HREF };

  private static final String[] DEPENDENCY_ATTRIB_IGNORE_LIST =
  { IDENTIFIERREF };
}
