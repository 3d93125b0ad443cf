package blackboard.apps.cx.manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of an IMS Package resource.
 */
public class Resource extends IdentifiedElement
{
  public Resource(Manifest parent, String identifier)
  {
    super(parent, identifier);
  }

  /** Returns the resource 'type' attribute if any.
   */
  public String getType()
  {
    return _type;
  }

  /** Sets the 'type' attribute.
   */
  public void setType(String type)
  {
    _type = type;
  }

  /** Returns the 'xml:base' URI, if one was found in the element.
   */
  public String getBaseUri()
  {
    return _baseUri;
  }

  /** Sets the xml:base URI. Strips off any trailing slash characters first.
   */
  public void setBaseUri(String baseUri)
  {
    if( baseUri != null )
    {
      StringBuilder strBuf = new StringBuilder(baseUri);
      // Strips from the end only; for example "a/b//\" becomes "a/b", and "///" becomes an empty
      // string.
      for( int nLoop = strBuf.length()-1; nLoop >= 0; nLoop-- )
      {
        char ch = strBuf.charAt(nLoop);
        if( (ch != '\\') && (ch != '/' ) )
        {
          break;
        }
        strBuf.deleteCharAt(nLoop);
      }
      _baseUri = strBuf.toString();
    }
    else
    {
      _baseUri = null;
    }
  }

  /** Returns the href URI if any, for the resource.
   */
  public String getHref()
  {
    return _href;
  }

  /** Sets the 'href' attribute.
   */
  public void setHref(String href)
  {
    _href = href;
  }

  /** Returns the ResourceFiles owned by this Resource, if any.
   */
  public Iterable<ResourceFile> getResourceFiles()
  {
    return _resourceFiles;
  }

  /** Adds a ResourceFile object to the Resource.
   */
  public void addResourceFile(ResourceFile resourceFile)
  {
    _resourceFiles.add(resourceFile);
  }

  /** Returns the number of ResourceFiles this Resource contains.
   */
  public int getResourceFileCount()
  {
    return _resourceFiles.size();
  }

  /** Returns the Dependencies owned by this Resource, if any.
   */
  public Iterable<Dependency> getDependencies()
  {
    return _dependencies;
  }

  /** Adds a Dependency object to the Resource.
   */
  public void addDependency(Dependency dependency)
  {
    _dependencies.add(dependency);
  }

  /** Returns the number of Dependencies this Resource contains.
   */
  public int getDependencyCount()
  {
    return _dependencies.size();
  }

  /**
   * The reader always calls setType, so a resource without a type attribute ends up null instead
   * of "webcontent".
   */
  private String                 _type           = DEFAULT_TYPE;
  private String                 _baseUri        = null;
  private String                 _href           = null;
  private final List<ResourceFile> _resourceFiles  = new ArrayList<ResourceFile>();
  private final List<Dependency>   _dependencies   = new ArrayList<Dependency>();

  // Static constants.
  private static final String DEFAULT_TYPE = "webcontent";
}
