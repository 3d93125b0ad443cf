package blackboard.apps.cx;

import blackboard.data.content.Link;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-operation state: package identifier, proxy tools met in the content and link referrers. The
 * proxy tool sets stay null until their first add.
 */
public class CxState
{
  
  private String _packageIdentifier = null;
  
  private Set<ProxyTool> referencedProxyTools = null;
  
  private Set<ProxyToolExportVO> knownProxyServers = null;

  private final List<LinkReferrer> _referrers = new ArrayList<LinkReferrer>();

  public String getPackageIdentifier()
  {
    return _packageIdentifier;
  }

  public void generatePackageIdentifier()
  {
    // Colons are replaced with underscores, so the identifier holds no ':' characters.
    _packageIdentifier = UuidFactory.createUuid().replace(":", "_");
  }

  public void setPackageIdentifier(String identifier)
  {
    _packageIdentifier = identifier;
  }

  /**
   * Returns null, not an empty set, when no proxy tool has been added.
   */
  public Set<ProxyTool> getProxyTools() {
    return referencedProxyTools;
  }
  
  public void addReferencedProxyTool( ProxyTool pt ) {
    if ( referencedProxyTools == null )
      referencedProxyTools = new HashSet<ProxyTool>();
    referencedProxyTools.add( pt );
  }

  public void addKnownProxyServer( ProxyToolExportVO pte ) {
    if ( knownProxyServers == null )
      knownProxyServers = new HashSet<ProxyToolExportVO>();
    knownProxyServers.add(pte);
  }
  
  /**
   * Returns the first Proxy Tool that matches the given application name.  This is one way
   * to identify that a particular proxy tool has been encountered in the content.
   * @param appName
   * @return The proxy tool described by the Proxy Tool Export in the content package.
   * 
   */
  public ProxyToolExportVO findKnownServerByApplication(String appName) {
    // The set is a HashSet, so "first" match means whichever the iteration order yields; with no
    // servers added this returns null.
    if ( knownProxyServers != null ) {
      for(ProxyToolExportVO pte : knownProxyServers) {
        String myAppName = ProxyToolUtil.getInstance().buildDefaultProxyToolApplicationName(pte.getVendor(), pte.getProgram());
        if ( myAppName.equals(appName) ) {
          return pte;
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the first Proxy Tool that matches the given content handle.  This is one way
   * to identify that a particular proxy tool has been encountered in the content.
   * @param handle
   * @return The proxy tool described by the Proxy Tool Export in the content package.
   * 
   */
  public ProxyToolExportVO findKnownServerByContentHandle(String handle) {
    if ( knownProxyServers != null ) {
      for(ProxyToolExportVO pte : knownProxyServers) {
        List<String> handles = pte.getContentHandles();
        // A server with a null or empty handle list never matches.
        if ( handles != null && handles.size() > 0 ) {
          for(String h : handles) {
            if ( h.equals(handle) ) 
              return pte;
          }
        }
      }
    }
    return null;
  }
  
  public void registerLinkReferrer( final Id id, final String title )
  {
    _referrers.add(new LinkReferrer(id, title));
  }
  
  public List<LinkReferrer> getRegisteredLinkReferrers()
  {
    // The live list is returned, so callers that change it change this state.
    return _referrers;
  }
  
  public static class LinkReferrer
  {
    private Id _id = null;
    private String _title = null;

    private LinkReferrer( final Id id, final String title )
    {
      _id = id;
      _title = title;
    }

    public Id getId()
    {
      return _id;
    }

    public String getTitle()
    {
      return _title;
    }

    /**
     * Maps the Id's data type to the matching referrer type; an Id whose type has no match throws
     * RuntimeException.
     */
    public Link.ReferrerType getType()
    {
      DataType dataType = _id.getDataType();

      for (Link.ReferrerType type : Link.ReferrerType.getValues())
      {
        if (type.toDataType().equals(dataType))
          return type;
      }

      throw new RuntimeException("Unsupported data type for provided Id");
    }
  }

}
