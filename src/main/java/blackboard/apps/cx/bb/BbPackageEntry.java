/*
 * Adapts one manifest resource, given directly or reached through an item's identifierref, to the
 * package-entry API. It maps resource-relative names onto files under a base directory. Lookups
 * and additions go through FileHandler with the resource's base URI, and additions also register a
 * new href on the resource. Without a resource, the external identifier reads "<invalid>", getFile
 * and getFiles return null, getFileNames returns an empty iterator, and both add methods throw
 * RuntimeException.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestHelper;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.manifest.ResourceFile;
import blackboard.apps.cx.papi.FileHandler;
import blackboard.apps.cx.papi.SimplePackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class BbPackageEntry extends SimplePackageEntry {
	/**
	 * Root directory that every FileHandler path is resolved against.
	 */
	private File _basePath = null;
	private BbResource _res = null;
	private Item _itm = null;
	
	public BbPackageEntry(File basePath, Object obj) {
		super(obj);
		_basePath = basePath;
	}

	public BbPackageEntry(File basePath, Object obj, BbResource res) {
		this(basePath, obj);
		_res = res;
	}

	
	/**
	 * An item with an empty identifierref keeps _res null, giving an entry with no files.
	 */
	public BbPackageEntry(File basePath, Object obj, Item itm) {
		this(basePath, obj);
		_itm = itm;
		
		if (StringUtil.notEmpty(itm.getIdentifierRef())) {
			Manifest manifest = ManifestHelper.getParentManifest(itm);
			// Resolves the referenced id in the manifest that owns the item.
			_res = new BbResource(manifest.getResource(itm.getIdentifierRef()));
		}
	}

	
	public Item getItem() {
		return _itm;
	}
	
	public BbResource getResource() {
		return _res;
	}
	
	
	@Override
	public String getExternalIdentifier() {
		if (_res != null)
			return _res.getResource().getIdentifier();
		else
			return "<invalid>";
	}
	
	
	/**
	 * Needs a resource; the data file name is resolved against the base path without the base URI.
	 */
	public FileHandler getDataFileHandler() {
		return new FileHandler(_basePath, _res.getDataFileName());
	}
	

	@Override
	public void addFile(String relPath, File sourceFile) throws IOException {
		// A null resource or source, an empty path, or a source file that does not exist all raise
		// the same RuntimeException.
		if (_res != null && sourceFile != null && !StringUtil.isEmpty(relPath)) {
			if (!sourceFile.exists())
				throw new RuntimeException("Invalid addFile call.");

			
			Resource resource = _res.getResource();
			ResourceFile resourceFile = new ResourceFile(resource);

			// create resource file
			resourceFile.setHref(relPath);
			// The href is added to the resource first; FileHandler then copies the source under
			// the resource's base URI.
			resource.addResourceFile(resourceFile);

			FileHandler fileHandler = new FileHandler(_basePath, relPath, resource.getBaseUri());
			fileHandler.copyFileInto(sourceFile);
		} else
			throw new RuntimeException("Invalid addFile call.");
	}


	@Override
	public void addDocument(String relPath, Document document) throws IOException {
		if (_res == null || StringUtil.isEmpty(relPath) || document == null)
			throw new RuntimeException("Invalid addDocument call.");
		
		Resource resource = _res.getResource();
		ResourceFile resourceFile = new ResourceFile(resource);
		
		// create resource file
		resourceFile.setHref(relPath);
		resource.addResourceFile(resourceFile);
		
		FileHandler fileHandler = new FileHandler(_basePath, relPath, resource.getBaseUri());
		fileHandler.copyDocumentInto(document);
	}



	@Override
	public File getFile(String name) throws IOException {
		if (_res == null || StringUtil.isEmpty(name))
			return null;

		File sourceFile;
		
		// An exact href match is tried first and the converted name only as a fallback; whichever
		// name matched is the one used to build the path below.
		ResourceFile resFile = getResourceFile(name);
		if (resFile == null) {
			name = CxUtil.convert6StyleFilename(name);
			resFile = getResourceFile(name);
			if (resFile == null)
				return null;
		}
		
		FileHandler fileHandler = new FileHandler(_basePath, name, _res.getResource().getBaseUri());
		sourceFile = fileHandler.getFile();
		// When the listed file is absent, the name from FileUtil.getSafeFilePath is tried in the
		// same directory; if that is absent too, the original nonexistent File is returned, not
		// null.
		if (!sourceFile.exists()) {
			// look for md5 version
			File parent = sourceFile.getParentFile();
			
			String sourceName = FileUtil.getFileName(sourceFile.getAbsolutePath());
			sourceName = FileUtil.getSafeFilePath(sourceName);

			File md5Source = new File(parent, sourceName);
			if (md5Source.exists())
				return md5Source;
		}

		return sourceFile;
	}


	@Override
	public Iterator<File> getFiles() throws IOException {
		if (_res == null)
			return null;
		
		List<File> listFiles = new ArrayList<File>();
		Resource resource = _res.getResource();
		// Result order follows the resource's file list.
		for (ResourceFile resourceFile: resource.getResourceFiles()) {
			FileHandler fileHandler = new FileHandler(_basePath, resourceFile.getHref(), resource.getBaseUri());
			listFiles.add(fileHandler.getFile());
		}
		
		return listFiles.iterator();
	}

	
	@Override
	public Iterator<String> getFileNames() {
		List<String> listFiles = new ArrayList<String>();

		if (_res != null) {
			Resource resource = _res.getResource();
			for (ResourceFile resourceFile: resource.getResourceFiles()) {
				FileHandler fileHandler = new FileHandler(_basePath, resourceFile.getHref(), resource.getBaseUri());
				listFiles.add(fileHandler.getFileName());
			}
		}
		
		return listFiles.iterator();
	}
	
	
	private ResourceFile getResourceFile(String relPath) {
		
		// The query and each href both pass through FileUtil.formatPath before an exact equals,
		// and the first match wins; callers must ensure _res is non-null.
		relPath = FileUtil.formatPath(relPath);
	
		for (ResourceFile resourceFile: _res.getResource().getResourceFiles()) {
			String filePath = FileUtil.formatPath(resourceFile.getHref());
			if (filePath.equals(relPath))
				return resourceFile;
		}
		
		return null;
	}
	
}
