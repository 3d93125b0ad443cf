/*
 * Writes a Manifest as an imsmanifest.xml file in a package directory using a W3C DOM. The static
 * write checks the manifest and makes a new writer, whose private write stores the manifest and a
 * fresh document in fields that every build method reads, so those methods only work after that
 * setup. The document gets a manifest root, an organizations element holding one organization for
 * the default organization with its items nested depth-first, then a resources element, and
 * XmlUtil saves it to the file.
 */
package blackboard.apps.cx.bb.manifest;

import blackboard.apps.cx.manifest.Dependency;
import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestException;
import blackboard.apps.cx.manifest.ManifestHelper;
import blackboard.apps.cx.manifest.Organization;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.manifest.ResourceFile;
import blackboard.apps.cx.util.CxUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BbManifestWriter {
    
    /**
     * Both fields are set by the private write and read by every build method, so one instance
     * serves one write at a time.
     */
    private Manifest _manifest = null;
    private Document _doc = null;
    
    public static void write( File packageDir, Manifest manifest) throws ManifestException
    {
        if( manifest == null ) {
            throw new ManifestException( CxUtil.getBundle().getString("manifestwriter.invalid.manifest"));
        }
        // The output name is fixed; packageDir itself is not checked here.
        File manifestFile = new File(packageDir, "imsmanifest.xml");
        
        BbManifestWriter writer = new BbManifestWriter();
        writer.write( manifest, manifestFile.getAbsolutePath());
    }
    
    private void write( Manifest manifest, String strManifestFile) throws ManifestException
    {
        _manifest = manifest;
        
        try
        {
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            DOMImplementation domImpl = docBuilder.getDOMImplementation();
            
            // Root element manifest in the IMS content-packaging namespace, with no doctype.
            _doc = domImpl.createDocument("http://www.imsproject.org/content-packaging/", "manifest", null);
        }
        catch( ParserConfigurationException pce)
        {
            String str = CxUtil.getBundle().getString("manifestwriter.xml.parser.config.error", pce.getMessage());
            throw new ManifestException( str );
        }
        
        //first lets build manifest element
        Element manElement = _doc.getDocumentElement();
        
        manElement.setAttribute("identifier",_manifest.getIdentifier());
        // Binds the bb prefix on the root through the xmlns namespace so bb-prefixed names in the
        // saved file resolve.
        manElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:bb", BbManifestConstants.STR_XML_BB_NAMESPACE_URI);
        
        Element orgsElement = _doc.createElementNS("http://www.imsproject.org/content-packaging/", "organizations");
        manElement.appendChild(orgsElement);
        Organization org = _manifest.getDefaultOrganization();
        // Without a default organization the organizations element stays empty and no items are
        // written; buildItems relies on this test because it reads the default organization again
        // with no null check.
        if ( org != null )
        {
            orgsElement.setAttribute("default",org.getIdentifier());
            
            // plain element is used for the bb table of contents
            Element tocElement = _doc.createElement("organization");
            tocElement.setAttribute("identifier", org.getIdentifier());
            orgsElement.appendChild(tocElement);
            buildItems(tocElement);
        }
        
        // Like organization, resources and resource use createElement with no namespace, while
        // item, title, dependency and file elements are created in the IMS namespace.
        Element resElement = _doc.createElement("resources");
        manElement.appendChild(resElement);
        buildResources( resElement );
        try
        {
            XmlUtil.createFileFromDoc(strManifestFile, _doc);
        }
        catch( IOException ioe)
        {
            throw new ManifestException(ioe.getMessage());
        }
    }
    
    /**
     * Appends each top-level item in list order and recurses into its children right away, so the
     * element tree mirrors the item nesting depth-first.
     */
    private void buildItems( Element parentElement)
    {
        Item item = null;
        for( Iterator<Item> i = _manifest.getDefaultOrganization().getItems().iterator(); i.hasNext(); )
        {
            item = i.next();
            
            Element rootElement = buildItem(item);
            parentElement.appendChild(rootElement);
            traverseItem( rootElement, item);
        }
    }
    
    /**
     * Recursion depth equals the nesting depth of the item tree; an item with no children ends it.
     */
    private void traverseItem(Element parentElement, Item item)
    {
        Item childItem = null;
        for( Iterator<Item> i = item.getItems().iterator(); i.hasNext();)
        {
            childItem = i.next();
            Element childElement = buildItem( childItem);
            parentElement.appendChild(childElement);
            traverseItem( childElement, childItem);
        }
    }
    
    private void buildResources(Element resElement)
    {
        Resource res = null;
        for( Iterator<Resource> iter = _manifest.getResources().iterator(); iter.hasNext();)
        {
            res = iter.next();
            resElement.appendChild(buildResource(res));
        }
    }
    
    /**
     * Attributes first, then one dependency child per dependency and one file child per resource
     * file, in list order.
     */
    private Element buildResource( Resource resource )
    {
        Element resElement = _doc.createElement("resource");
        resElement.setAttribute("identifier", resource.getIdentifier());
        resElement.setAttribute("type", resource.getType());
        resElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:base",resource.getBaseUri());
        
        // Extra attributes are set after the fixed ones, so an extra named identifier or type
        // replaces the value set above.
        for( String name : resource.getOtherAttributeNames() )
        {
            resElement.setAttribute( name, resource.getOtherAttributeValue(name));
        }
        
        Dependency depends = null;
        
        for( Iterator<Dependency> i = resource.getDependencies().iterator(); i.hasNext();)
        {
            depends = i.next();
            Element dependsElement = _doc.createElementNS("http://www.imsproject.org/content-packaging/", "dependency");
            dependsElement.setAttribute("identifierref", depends.getIdentifierRef());
            resElement.appendChild(dependsElement);
            
        }
        
        ResourceFile file = null;
        for( Iterator<ResourceFile> i = resource.getResourceFiles().iterator(); i.hasNext();)
        {
            file = i.next();
            Element fileElement = _doc.createElementNS("http://www.imsproject.org/content-packaging/","file");
            fileElement.setAttribute("href", file.getHref());
            resElement.appendChild(fileElement);
        }
        
        return resElement;
    }
    
    private Element buildItem(Item item)
    {
        Element itemElement = _doc.createElementNS("http://www.imsproject.org/content-packaging/", "item");
        Element titleElement = _doc.createElementNS("http://www.imsproject.org/content-packaging/", "title");
        titleElement.appendChild(_doc.createTextNode(item.getTitle()));
        
        itemElement.setAttribute("identifier",item.getIdentifier());
        itemElement.appendChild(titleElement);
        
        // identifierref is written only when the ref is non-empty and names a resource found in
        // the item's parent manifest; a ref to an unknown resource is dropped.
        if( StringUtil.notEmpty(item.getIdentifierRef()))
        {
            Manifest manifest = ManifestHelper.getParentManifest(item);
            
            Resource resource = manifest.getResource(item.getIdentifierRef());
            if(resource != null)
            {
                //FIXME what about externally referenced resources
                itemElement.setAttribute("identifierref", resource.getIdentifier());
            }
        }
        
        return itemElement;
    }
}
