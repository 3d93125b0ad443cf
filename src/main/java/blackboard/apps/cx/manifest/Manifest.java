package blackboard.apps.cx.manifest;

import blackboard.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base manifest document class.  These objects hold the global manifest 
 * information as well as a collection of {@link Organization} and {@link Resource}
 * objects.
 */
public class Manifest extends IdentifiedElement
{
  /**
   * See {@link IdentifiedElement#IdentifiedElement(ManifestElement, String)}.
   */
  public Manifest(String id)
  {
    // A manifest built this way has no parent and so is the root.
    super(null, id);
  }
  
  /**
   * See {@link IdentifiedElement#IdentifiedElement(ManifestElement, String)}.
   */
  public Manifest(Manifest parent, String id)
  {
    super(parent, id);
  }
  
  /**
   * Gets the document version associated with this manifest.  It may be NULL.
   * 
   * @return The manifest version, or <code>NULL</code>.
   */
  public String getVersion()
  {
    return _version;
  }

  /**
   * Sets the document version for this manifest.  This is arbitrary to the package
   * exporter.
   * 
   * @param version The version of this manifest as defined by exporter authors.
   */
  public void setVersion(String version)
  {
    _version = version;
  }
  
  /**
   * Gets the schema (or namespace) for this manifest.  The default is IMSCP.  Other
   * namespaces can be supported through use of {@link CustomHandler}s registered 
   * through {@link ManifestReaderContext#addCustomHandler(String, CustomHandler)}.
   * 
   * @return The schema of this manifest.
   */
  public String getSchema()
  {
    return _schema;
  }

  /**
   * Sets or overrides the default schema for this manifest.  The default schema,
   * IMSCP, is defined by a contant called {@link ManifestConstants#DEFAULT_SCHEMA}.
   * 
   * @param schema The schema to set.
   */
  public void setSchema(String schema)
  {
    _schema = schema;
  }
  
  /**
   * Gets the schema version for this manifest. The default is 1.1.  There is no 
   * reason to set this except to record the version from the file (it is controlled
   * by the namespace reference).
   */
  public String getSchemaVersion()
  {
    return _schemaVersion;
  }

  /**
   * Sets the schema version for this package.  This should only be used to record
   * the version from the original document; care should be taken by subclasses and
   * customer handlers in determining package version as discussed in
   * {@link #getSchemaVersion()}. 
   * @param schemaVersion
   */
  public void setSchemaVersion(String schemaVersion)
  {
    _schemaVersion = schemaVersion;
  }
  
  /**
   * Gets the encoding used for the manifest.
   * 
   * @return The encoding, or <code>UTF-8</code> if unspecified.
   */
  public String getEncoding()
  {
    if (StringUtil.isEmpty(_encoding))
    {
      // Both null and empty encodings fall back to UTF-8.
      return "UTF-8";
    }
    else
    {
      return _encoding;
    }
  }

  /**
   * Sets the encoding used in the manifest.  Generally, the SAX reader will handle
   * parsing the documents appropriately and will ignore this setting.  It is here for 
   * completeness and case when the encoding is unusual and needs manual processing.
   * 
   * @param encoding The encoding name.
   */
  public void setEncoding(String encoding)
  {
    _encoding = encoding;
  }
  
  /**
   * Gets all {@link Organization}s contained by this {@link Manifest}.
   * 
   * @return All {@link Organization}s.
   */
  public Iterable<Organization> getOrganizations()
  {
    return _organizations.values();
  }

  /**
   * Add the given {@link Organization} to this instance.  Optionally flag it as
   * the default organization for this manifest.  If it is the only {@link Organization}
   * contained by this {@link Manifest}, it will be treated as the default regardless 
   * of the value of <code>isDefault</code>.  If there are more than one 
   * {@link Organization} objects added to this manifest, and none are flagged as the 
   * default via this method, the first one added remains the default.
   * 
   * @param org The {@link Organization} to add.
   * @param isDefault Whether <code>org</code> is the default organization for this
   * manifest.
   */
  public void addOrganization(Organization org, boolean isDefault)
  {
    // An organization with an id already present replaces the earlier one and keeps its position.
    _organizations.put(org.getIdentifier(), org);
    
    // The first organization becomes the default; a later one replaces it only when isDefault is
    // true, so the last organization flagged wins.
    if (isDefault || _organizations.size() == 1)
    {
      _defaultOrganizationKey = org.getIdentifier();
    }
  }

  /**
   * Gets the specified {@link Organization} from the manifest.
   * 
   * @param id The {@link Organization}'s id.
   * @return The requested {@link Organization}, or <code>NULL</code> if not found.
   */
  public Organization getOrganization(String id)
  {
    return _organizations.get(id);
  }

  /**
   * Gets the default {@link Organization} for this {@link Manifest}.  This will be
   * <code>NULL</code> if there are not any organizations contained by this instance.
   * 
   * @return The default {@link Organization}, or <code>NULL</code>.
   */
  public Organization getDefaultOrganization()
  {
    // Returns null while the map is empty, because the key is still null.
    return _organizations.get(_defaultOrganizationKey);
  }

  /**
   * Returns the number of {@link Organization} objects contained by this
   * instance.
   * 
   * @return The number of {@link Organization} objects contained by this
   * instance.
   */
  public int getOrganizationCount()
  {
    return _organizations.size();
  }

  /**
   * Gets all {@link Resource}s contained by this {@link Manifest}.  Generally, these
   * will be the first "level" of resources that aren't merely file holders.
   * Deeper resources should be accessed through the
   * {@link Resource#getChildResources()} method.
   * 
   * @return All of the child {@link Resource}s.
   */
  public Iterable<Resource> getResources()
  {
    return _resources.values();
  }

  /**
   * Adds a child {@link Resource} to this {@link Manifest}.
   * 
   * @param res The {@link Resource} to add to the manifest.
   */
  public void addResource(Resource res)
  {
    // A resource with a duplicate id replaces the earlier one.
    _resources.put(res.getIdentifier(), res);
  }

  /**
   * Gets a child {@link Resource} by id.
   * 
   * @param id The {@link Resource}'s id.
   * @return The {@link Resource} if found, or <code>NULL</code>.
   */
  public Resource getResource(String id)
  {
    return _resources.get(id);
  }

  /**
   * Returns the number of {@link Resource} objects contained by this instance.
   * 
   * @return The number of {@link Resource} objects contained by this
   *         instance.
   */
  public int getResourceCount()
  {
    return _resources.size();
  }

  /**
   * Gets all children {@link Manifest}s contained by this instance.  The return
   * value will be an empty list for normal packages.
   * 
   * @return The child {@link Manifest}s.
   */
  public Iterable<Manifest> getManifests()
  {
    return _manifests.values();
  }

  /**
   * Adds a child {@link Manifest} to this instance.
   * 
   * @param manifest The {@link Manifest} to add as a child.
   */
  public void addManifest(Manifest manifest)
  {
    _manifests.put(manifest.getIdentifier(), manifest);
  }

  /**
   * Gets a specified child {@link Manifest} from this instance.
   * 
   * @param id The id of the child {@link Manifest} to get.
   * @return The {@link Manifest}, or <code>NULL</code> if not found.
   */
  public Manifest getManifest(String id)
  {
    return _manifests.get(id);
  }

  /**
   * Returns the number of child {@link Manifest} objects contained by this
   * instance.
   * 
   * @return The number of child {@link Manifest} objects contained by this
   *         instance.
   */
  public int getManifestCount()
  {
    return _manifests.size();
  }

  /**
   * Determines whether this {@link Manifest} is the root of the document's hierarchy.
   * 
   * @return <code>true</code> if this manifest is the root; <code>false</code> if it's
   * a descendant.
   */
  public boolean isRootManifest()
  {
    // Only manifests built without a parent count as root; setParent can change this.
    return this.getParent() == null;
  }
  
  /**
   * Visits all descendant {@link Item}s using the given {@link ItemVisitor}, allowing
   * the implementor the opportunity to search for an item, transform a subset of the
   * items, or gather some other kind of statistics or information about all or some of
   * the items.
   * 
   * @param visitor The {@link ItemVisitor} object.
   */
  public void visitItems(ItemVisitor visitor)
  {
    for ( Organization org : getOrganizations() )
    {
      // Checked before each organization, so a visitor that stops inside one organization skips
      // every later one.
      if ( !visitor.shouldContinue() ) break;
      org.visitItems( visitor );
    }
  }
  
  private String _version = null;
  /**
   * Defaults to the IMS content schema and version until a reader overrides them.
   */
  private String _schema = ManifestConstants.DEFAULT_SCHEMA;
  private String _schemaVersion = ManifestConstants.DEFAULT_SCHEMA_VERSION;
  private String _encoding;
  
  private final Map<String, Organization> _organizations = new LinkedHashMap<String, Organization>();
  private final Map<String, Resource> _resources = new LinkedHashMap<String, Resource>();
  private final Map<String, Manifest> _manifests = new LinkedHashMap<String, Manifest>();
  
  private String _defaultOrganizationKey = null;
}
