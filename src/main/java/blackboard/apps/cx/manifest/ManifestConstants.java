/*
 * Holds the fixed strings the manifest code shares: the manifest file name, the element and
 * attribute names of IMS content packaging XML, defaults used when a manifest gives no value, and
 * namespace URIs with the IMS prefix.
 */
package blackboard.apps.cx.manifest;

/**
 * Constants used throughout the manifest handling code.
 */
public class ManifestConstants
{
  /**
   * Name of the manifest file found at the root of an IMS content package.
   */
  public static final String STR_MANIFEST_FILE_NAME = "imsmanifest.xml";

  /**
   * Local element and attribute names, without namespace prefixes.
   */
  public static final String STR_XML_BASE = "base";
  public static final String STR_XML_DEFAULT = "default";
  public static final String STR_XML_DEPENDENCY = "dependency";
  public static final String STR_XML_FILE = "file";
  public static final String STR_XML_HREF = "href";
  public static final String STR_XML_IDENTIFIER = "identifier";
  public static final String STR_XML_IDENTIFIERREF = "identifierref";
  public static final String STR_XML_ISVISIBLE = "isvisible";
  public static final String STR_XML_ITEM = "item";
  public static final String STR_XML_MANIFEST = "manifest";
  public static final String STR_XML_METADATA = "metadata";
  public static final String STR_XML_ORGANIZATION = "organization";
  public static final String STR_XML_ORGANIZATIONS = "organizations";
  public static final String STR_XML_PARAMETERS = "parameters";
  public static final String STR_XML_RESOURCE = "resource";
  public static final String STR_XML_RESOURCES = "resources";
  public static final String STR_XML_SCHEMA = "schema";
  public static final String STR_XML_SCHEMAVERSION = "schemaversion";
  public static final String STR_XML_STRUCTURE = "structure";
  public static final String STR_XML_TABLEOFCONTENTS = "tableofcontents";
  public static final String STR_XML_TITLE = "title";
  public static final String STR_XML_TYPE = "type";
  public static final String STR_XML_VERSION = "version";

  /**
   * Manifest starts with DEFAULT_SCHEMA and DEFAULT_SCHEMA_VERSION in its fields and keeps them
   * unless setSchema or setSchemaVersion replaces them.
   */
  public static final String DEFAULT_SCHEMA = "IMS Content";
  public static final String DEFAULT_SCHEMA_VERSION = "1.1";
  public static final String DEFAULT_STRUCTURE = "hierarchical";
  public static final String DEFAULT_RESOURCE_TYPE = "webcontent";

  /**
   * Namespace URIs fixed by the XML Namespaces recommendation for the xml and xmlns prefixes.
   */
  public static final String STR_XML_XML_URI = "http://www.w3.org/XML/1998/namespace";
  public static final String STR_XML_NAMESPACE_URI = "http://www.w3.org/2000/xmlns/";
  public static final String STR_XML_IMS_NAMESPACE_URI = 
    "http://www.imsproject.org/content-packaging/";
  public static final String STR_XML_IMS_NAMESPACE_PRE = "ims";
  
  /**
   * Qualified form of the base attribute under the reserved xml prefix.
   */
  public static final String XML_BASE_ATTR_LITERAL = "xml:base";
}
