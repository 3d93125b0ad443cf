package blackboard.apps.cx.manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains all of the helper utilities for the manifest code in general.
 */
public class ManifestHelper
{
  /**
   * Gets the standalone {@link Resource}s for a {@link Manifest}.  These are {@link Resource}s
   * that are normally "floating" and aren't referenced from an {@link Item}.
   * In most IMSCPs, this will be zero as most {@link Resource}s will have
   * associated {@link Item}s. The resources are returned in the order the manifest
   * holds them. Also note that the resources returned in the list are not cloned; they
   * are the real items (ie. modifying them will have a permanent effect on the package
   * that is read).
   * 
   * @param manifest
   *          The {@link Manifest} to retrieve the standalones from.
   * @return Any found standalone {@link Resource}s.
   */
  public static Iterable<Resource> getStandaloneResources(Manifest manifest)
  {
    // Copied into a map keyed by id so that referenced resources can be removed by IDREF.
    final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();

    for ( Resource resource : manifest.getResources() )
    {
      resources.put(resource.getIdentifier(), resource);
    }

    // drop every resource referenced by an item
    manifest.visitItems( new BaseItemVisitor()
    {
      public void visit(Item i)
      {
        if ( i.getIdentifierRef() != null )
        {
          // An IDREF that matches no resource simply removes nothing.
          resources.remove( i.getIdentifierRef() );
        }
      }
    } );

    // The result is a new list, so later changes to the manifest do not change it, but the
    // elements are shared.
    List<Resource> list = new ArrayList<Resource>(resources.size());
    list.addAll(resources.values());
    return list;
  }

  /**
   * Gets the parent {@link Manifest} element from a given manifest element type.
   * @param element The element to get the manifest for.
   * @return The parent {@link Manifest}.
   * @throws IllegalStateException If no Manifest parent exists.
   */
  public static Manifest getParentManifest(ManifestElement element)
      throws IllegalStateException
  {
    ManifestElement current = element;
    
    while ( true )
    {
      // Walks up the parent chain; the element passed in is never returned, even when it is itself
      // a Manifest.
      ManifestElement parent = current.getParent();
      if ( parent != null )
      {
        if ( parent instanceof Manifest )
        {
          return ( Manifest )parent;
        }
      }
      else
      {
        // Reached when the chain ends without a Manifest, including for a root manifest passed in
        // directly.
        throw new IllegalStateException("Invalid manifest hierarchy detected.");
      }
      
      current = parent;
    }
  }

  /**
   * Utility method to return the first {@link ResourceFile} associated with a resource. Note
   * that if the resource has no {@link ResourceFile}s, <code>null</code> will
   * be returned.
   *
   * @param oResource The resource to get the first file from.
   * @return The first file of the resource, or <code>NULL</code>.
   */
  public static ResourceFile getFirstFile(Resource oResource)
  {
    Iterator iter = oResource.getResourceFiles().iterator();

    if (iter.hasNext())
    {
      return (ResourceFile)iter.next();
    }

    return null;
  }

  /**
   * Get the first {@link Item} associated with a particular {@link Resource}.
   * 
   * @param res The {@link Resource} to get the {@link Item} for.
   * @return The {@link Item}, or <code>NULL</code> if none references it.
   */
  public static Item getItemForResource(Resource res)
  {
    ResourceSearchVisitor visitor = new ResourceSearchVisitor(res.getIdentifier());
    // Throws IllegalStateException when the resource has no Manifest ancestor.
    Manifest parent = ManifestHelper.getParentManifest(res);
    parent.visitItems(visitor);
    return visitor.getItem();
  }

  private static class ResourceSearchVisitor extends BaseItemVisitor
  {
    private String _resIdentifier = null;
    private Item _item = null;
    
    public ResourceSearchVisitor(String resIdentifier)
    {
      _resIdentifier = resIdentifier;
    }

    public void visit(Item i)
    {
      // A null id on the resource throws NullPointerException here; the check fails safely when
      // the item's IDREF is null.
      if (_resIdentifier.equals(i.getIdentifierRef()))
      {
        _item = i;
        // Stopping keeps the first match and skips the rest of the traversal.
        _shouldContinue = false;
      }
    }
    
    public Item getItem()
    {
      return _item;
    }
  }
}
