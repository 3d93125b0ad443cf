/*
 * Imports course module pages from a package into the target course. For each page, doImport runs
 * six steps in a fixed order: module references, tab, layout family, layouts, module layouts, and
 * required modules. Each step registers old-to-new id pairs with the control's context, and later
 * steps pass the ids they hold through processDependency, so an earlier step's registrations are
 * in place before a later step resolves them. Most failures are logged inside a step, so the
 * remaining steps and pages still run. The tab step also rewrites content-system links in the page
 * header and copies the tab's embedded files.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.course.Course;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;
import blackboard.util.FileUtil;

import com.xythos.webui.BbWebuiURL;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CourseModulePageImModule extends ImModule
{
	/**
	 * Constructor
	 * 
	 * @param cxPackageProps
	 * @param cxControl
	 * @param courseId
	 */
	public CourseModulePageImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
	{
		super(cxPackageProps, cxControl, courseId);
	}

	/**
	 * Import a course module page
	 * 
	 * @param packageEntry
	 *            The package entry to import
	 */
	public void doImport(PackageEntry packageEntry)
	{
		try
		{
			// The entry's object must be a list of pages; a ClassCastException here, or any
			// exception that escapes a step, is caught below and skips every remaining page.
			List<CourseModulePage> cmps = (List<CourseModulePage>) packageEntry.getObj();
			for (CourseModulePage cmp : cmps)
			{				
				// Module references go first so that required modules and module layouts can later
				// map their old module ids. The tab goes before the layout family, which resolves
				// its tab id and loads the family of the new tab.
				importModuleRefs(cmp);
				importTab(cmp, packageEntry);
				importLayoutFamily(cmp);
				importLayouts(cmp);
				importModuleLayouts(cmp);
				importReqMods(cmp);
			}
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "coursemodulepageimmodule.persist.error");
		}
	}

	/**
	 * Import module references
	 * @param cmp the course module page
	 */
	private void importModuleRefs(CourseModulePage cmp)
	{
		Map<String, Id> oldModRefs = cmp.getModRefs();
		if (oldModRefs == null || oldModRefs.size() == 0)
		{
			return;
		}

		Id beforeId = null;
		try
		{
			// Find the system's available modules
			Map<String, Id> modRefs = new HashMap<String, Id>();
			// Maps each system module's external reference to its id; if two modules share a
			// reference, the one loaded later wins.
			for (Module mod : ModuleDbLoader.Default.getInstance().loadAll())
			{
				modRefs.put(mod.getExtRef(), mod.getId());
			}

			// Register the old module ids against the system's ids by external reference
			for (String extRef: oldModRefs.keySet())
			{
				beforeId = oldModRefs.get(extRef);
				Id afterId = modRefs.get(extRef);
                // Only references that match an installed module with a set id are registered;
                // unmatched ones are skipped silently, and later lookups of those ids log
                // missing-module warnings.
                if(null != afterId && afterId.isSet())
                {
                    _cxControl.getContext().registerReference(beforeId, afterId);
                }
			}
		}
		catch (Exception e)
		{
			String[] args = { "moduleId:" + (beforeId==null?"":beforeId.toExternalString()) };
			_cxControl.logError(e, "coursemodulepageimmodule.modulereference.mapping.error", args);
		}
	}
	
	/**
	 * Import required modules
	 * 
	 * @param cmp The Course Module Page object
	 */
	private void importReqMods(CourseModulePage cmp)
	{
		List<LayoutFamilyRequiredModule> reqMods = cmp.getReqMods();
		if (reqMods == null || reqMods.size() == 0)
		{
			return;
		}

		Id beforeId = null;
		try
		{
			LayoutFamilyRequiredModuleDbPersister persister = LayoutFamilyRequiredModuleDbPersister.Default
					.getInstance();
			// One try wraps the whole loop, so a failed persist stops the rest of this page's
			// required modules. Ids that cannot be resolved are set to null and the row is still
			// persisted.
			for (LayoutFamilyRequiredModule reqMod : reqMods)
			{
				Id oldId = reqMod.getModuleId();
				if (oldId != null && oldId.isSet())
				{
					Id newId = _cxControl.processDependency(oldId);
					
					if (newId == null || !newId.isSet())
					{
						newId = null;
						_cxControl.logWarning("coursemodulepageimmodule.layoutFamilyRequiredModule.missing_module", "moduleId:"
								+ oldId);
					}

					reqMod.setModuleId(newId);
				}
				else
				{
					_cxControl.logWarning("coursemodulepageimmodule.layoutFamilyRequiredModule.no_module");
				}
				
				oldId = reqMod.getLayoutFamilyId();
				if (oldId != null && oldId.isSet())
				{
					Id newId = _cxControl.processDependency(oldId);
					
					if (newId == null || !newId.isSet())
					{
						newId = null;
						_cxControl.logWarning("coursemodulepageimmodule.layoutFamilyRequiredModule.missing_layoutfamily",
								"layoutFamilyId:" + oldId);
					}

					reqMod.setLayoutFamilyId(newId);
				}
				else
				{
					_cxControl.logWarning("coursemodulepageimmodule.layoutFamilyRequiredModule.no_layoutfamily");
				}
				
				// Captured just before persisting so the error message names the row that was
				// being saved.
				beforeId = reqMod.getId();

				persister.persist(reqMod);

			}
		}
		catch (Exception e)
		{
			String[] args = { "layoutFamilyRequiredModuleId: " + beforeId };
			_cxControl.logError(e, "coursemodulepageimmodule.layoutFamilyRequiredModule.persist.error", args);
		}
	}

	/**
	 * Import tab
	 * 
	 * @param cmp The Course Module Page object
	 * @param entry The package entry to import
	 */
	private void importTab(CourseModulePage cmp, PackageEntry entry)
	{
		Tab tab = cmp.getTab();
		if (tab == null)
		{
			return;
		}

		Id beforeId = tab.getId();
		// The tab is rebound to the target course before it is created.
		tab.setCourseId(_courseId);
		try
		{
			CSResultSet resultSet = new CSResultSet(_courseId,null, tab.getLabel(), "cx.import.copy.link.component.name.tab");
			// Header links are rewritten before createTab so the stored tab already carries the
			// new content-system links; resultSet collects each link's outcome for
			// processCsLinkStatus.
			copyAllEmbeddedCSFiles(tab, resultSet);
			TabManagerFactory.getInstance().createTab(tab);		
			// Registered after createTab because tab.getId() is read only once the tab has been
			// created; beforeId still holds the package id.
			_cxControl.getContext().registerReference(beforeId, tab.getId());
			processCsLinkStatus(resultSet,tab.getId());		
			// Embedded files are stored in the package under the old tab id, so beforeId is
			// passed. A CxException from a missing course is logged by the catch below.
			copyAllEmbeddedFiles(cmp,entry,beforeId);
		}
		catch (Exception e)
		{
			String[] args = { "tabId:" + beforeId.toExternalString() };
			_cxControl.logError(e, "coursemodulepageimmodule.tab.persist.error", args);
		}
	}

	/**
	 * Import layout family
	 * 
	 * @param cmp The Course Module Page object
	 */
	private void importLayoutFamily(CourseModulePage cmp)
	{
		LayoutFamily layoutFamily = cmp.getLayoutFamily();
		if (layoutFamily == null)
		{
			return;
		}

		Id oldId = layoutFamily.getTabId();
		if (oldId != null && oldId.isSet())
		{
			Id newId = _cxControl.processDependency(oldId);
			if (newId == null || !newId.isSet())
			{
				newId = null;
				String[] args = { "tabId:" + oldId };
				_cxControl.logWarning("coursemodulepageimmodule.layoutfamily.missing_tab", args);
			}

			layoutFamily.setTabId(newId);
		}
		else
		{
			_cxControl.logWarning("coursemodulepageimmodule.layoutfamily.no_tab");
		}		

		// update the layout family already loaded for the tab with the package settings
		Id beforeId = layoutFamily.getId();
		try
		{
			LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();
			LayoutFamily newlayoutFamily = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(layoutFamily.getTabId());
			newlayoutFamily.setCustomizableInd(layoutFamily.getCustomizableInd());
			newlayoutFamily.setLayoutFamilyType(layoutFamily.getLayoutFamilyType());
			layoutFamilyPersister.persist(newlayoutFamily);
			_cxControl.getContext().registerReference(beforeId, newlayoutFamily.getId());
		}
		catch (Exception e)
		{
			String[] args = { "layoutFamilyId:" + beforeId.toExternalString() };
			_cxControl.logError(e, "coursemodulepageimmodule.layoutfamily.persist.error", args);
		}
	}
	
	/**
	 * Import layouts
	 * 
	 * @param cmp The Course Module Page object
	 */
	private void importLayouts(CourseModulePage cmp)
	{
		List<Layout> layouts = cmp.getLayouts();
		if (layouts == null || layouts.size() == 0)
		{
			return;
		}

		for (Layout layout : layouts)
		{
			Id oldId = layout.getUserId();
			if (oldId != null && oldId.isSet())
			{
				Id newId = _cxControl.processDependency(oldId);		
				if (newId == null || !newId.isSet())
				{
					newId = null;
					String[] args = { "userId:" + oldId };
					_cxControl.logWarning("coursemodulepageimmodule.layout.missing_user", args);
				}
				// A user id that cannot be resolved becomes null, so the layout is handled below
				// as the tab's default layout.
				layout.setUserId(newId);
			}
			
			oldId = layout.getLayoutFamilyId();		
			if (oldId != null && oldId.isSet())
			{
				Id newId = _cxControl.processDependency(oldId);		
				if (newId == null || !newId.isSet())
				{
					newId = null;
					String[] args = { "layoutFamilyId:" + oldId };
					_cxControl.logWarning("coursemodulepageimmodule.layout.missing_layoutfamily", args);
				}
				layout.setLayoutFamilyId(newId);
			}
			else
			{
				_cxControl.logWarning("coursemodulepageimmodule.layout.no_layoutfamily");
			}			
			
			Id beforeId = layout.getId();
			try
			{				
				LayoutDbPersister layoutPersister = LayoutDbPersister.Default.getInstance();
				// With no user, the tab's existing default layout is updated instead of a new row
				// being created. It keeps its id but takes both content columns and the UI style
				// from the package layout.
				if (layout.getUserId() == null || !layout.getUserId().isSet())
				{
					LayoutDbLoader layoutLoader = LayoutDbLoader.Default.getInstance();
					Layout origLayout = layout;
					// Depends on importTab having run, since cmp.getTab().getId() must by then be
					// the new tab's id.
					layout = layoutLoader.loadDefaultByTabId(cmp.getTab().getId());
					// keep the module column arrangement from the package
					layout.setContentColumn1(origLayout.getContentColumn1());
					layout.setContentColumn2(origLayout.getContentColumn2());
					// keep the UI style from the package
					if (!layout.getUIStyle().equals(origLayout.getUIStyle()))
					{
						layout.setUIStyle(origLayout.getUIStyle());
					}
				}

				// Each layout has its own try, so one failure does not stop the rest of the list.
				layoutPersister.persist(layout);
				_cxControl.getContext().registerReference(beforeId, layout.getId());
			}
			catch (Exception e)
			{
				String[] args = { "layoutId:" + beforeId.toExternalString() };
				_cxControl.logError(e, "coursemodulepageimmodule.layout.persist.error", args);
			}
		}
	}
	/**
	 * Import module layouts
	 *  
	 * @param cmp The Course Module Page object
	 */
	private void importModuleLayouts(CourseModulePage cmp)
	{
		List<ModuleLayout> modLayouts = cmp.getModLayouts();
		if (modLayouts == null || modLayouts.size() == 0)
		{
			return;
		}

		// Follows the same resolve, warn and persist pattern as layouts, with each module layout
		// persisted in its own try.
		for (ModuleLayout modLayout : modLayouts)
		{
			Id oldId = modLayout.getModuleId();
			if (oldId != null && oldId.isSet())
			{
				Id newId = _cxControl.processDependency(oldId);
				
				if (newId == null || !newId.isSet())
				{
					newId = null;
					String[] args = { "userId:" + oldId };
					_cxControl.logWarning("coursemodulepageimmodule.modulelayout.missing_module", args);
				}

				modLayout.setModuleId(newId);
			}
			else
			{
				_cxControl.logWarning("coursemodulepageimmodule.modulelayout.no_module");
			}
			
			oldId = modLayout.getLayoutId();
			if (oldId != null && oldId.isSet())
			{
				Id newId = _cxControl.processDependency(oldId);
				
				if (newId == null || !newId.isSet())
				{
					newId = null;
					String[] args = { "userId:" + oldId };
					_cxControl.logWarning("coursemodulepageimmodule.modulelayout.missing_layout", args);
				}

				modLayout.setLayoutId(newId);
			}
			else
			{
				_cxControl.logWarning("coursemodulepageimmodule.modulelayout.no_layout");
			}
			
			Id beforeId = modLayout.getId();
			try
			{
				ModuleLayoutDbPersister modLayoutPersister = ModuleLayoutDbPersister.Default.getInstance();
				modLayoutPersister.persist(modLayout);
				_cxControl.getContext().registerReference(beforeId, modLayout.getId());
			}
			catch (Exception e)
			{
				String[] args = { "layoutId:" + beforeId.toExternalString() };
				_cxControl.logError(e, "coursemodulepageimmodule.modulelayout.persist.error", args);
			}
		}
	}
	
	private void copyAllEmbeddedCSFiles(Tab obj, CSResultSet resultSet)
	{
        // Returns early when there is no header, or when the configuration turns off link parsing;
        // in either case the header is left as it is.
        if(obj.getPageHeader() == null)
        {
            return;
        }
		if (false == _cxControl.getCanParseVtbeForCsLinks())
			return;
		String vtbText = obj.getPageHeader().getText();
		if (CSFileArchiver.containsXythosLocations(vtbText))
		{
			String newObjBody = "";
			try
			{
				// Copies the files the header refers to into the content system and returns the
				// header text with new links, recording each link in resultSet.
				newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText,
						_cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(),
						CxConfig.Area.CONTENT.toLowerString(), _cxPackageProps.getProcessedXythosIds(),
						_cxPackageProps.getCourse(), resultSet);
				// Keeps the original text type and replaces only the body. If parsing throws, the
				// header is left unchanged and the error is logged.
				obj.setPageHeader(new FormattedText(newObjBody,obj.getPageHeader().getType()));
			}
			catch (Exception e)
			{
				String[] args = { obj.getLabel(), e.getLocalizedMessage() };
				_cxControl.logError(e, "pagbannerimmodule.copyembeddedfile.error", args);
			}
		}
	}
	
	/** 
	 * Copies the tab's embedded files from the package. A file present in the package is saved
	 * to the Content System and linked from the tab's page header; otherwise it is copied into
	 * the page banner directory.
	 * @param obj - CourseModulePage object  
	 * @param entry - Package entry holding the embedded files
	 * @param beforeId - Tab beforeId
	 * @throws CxException If the target course cannot be loaded.
	 */
	private void copyAllEmbeddedFiles(CourseModulePage obj, PackageEntry entry, Id beforeId) throws CxException

	{
		
		File sourceFile = null;
		String sourceFileName = null;
		Iterator<String> itr = entry.getFileNames();
		Course course = null;
		BbResourceBundle bundle = null;
		bundle = CxUtil.getBundle();

		try
		{
			// The course is loaded only to locate its page banner directory. Not-found and
			// persistence errors become a CxException with a localized message.
			CourseDbLoader loader = (CourseDbLoader) _cxControl.getDbPm().getLoader("CourseDbLoader");
			course = loader.loadByCourseId(_cxControl.getCxConfig().getCourseId(),
					_cxControl.getConnection(), true);
		}
		catch (KeyNotFoundException knfe)
		{
			throw new CxException(bundle.getString("exporter.course.notfound"), knfe);
		}
		catch (PersistenceException pe)
		{
			throw new CxException(bundle.getString("exporter.course.novalidate"), pe);
		}
		File targetFile;
		while (itr.hasNext())
		{
			sourceFileName = itr.next();
			// Normalizes Windows separators so the match below also works for entries zipped with
			// backslashes.
			sourceFileName = sourceFileName.replace('\\', '/');
			// Matches entries under "<old tab external id>/embedded". For example
			// "pkg/T/embedded/logo.png" with old id T becomes "embedded/logo.png" below, and
			// fileName is "logo.png" after encoding conversion.
			if (sourceFileName.indexOf(beforeId.toExternalString() + "/" + "embedded") >= 0)
			{
				 CSResultSet resultSet=null;
				 CSResource.CSStatus status = null;
				 String xythosId = null;
				 String fileName = null;
				try
				{
					sourceFile = entry.getFile(sourceFileName);
					File baseFile = CxUtil.getPageBannerDirectory(course, obj.getTab().getId());
					sourceFileName = sourceFileName.substring(sourceFileName.indexOf("embedded"));
					targetFile = new File(baseFile, sourceFileName);
					 fileName = convertToCurrentEncoding(FileUtil.getFileName(targetFile.getAbsolutePath()));
					if(sourceFile!=null && sourceFile.exists()){
						
						String idStr = obj.getTab().getId().toExternalString();
						TabManager manager = TabManagerFactory.getInstance();
						// Reloads the newly created tab from the database, so the update below
						// starts from its stored state.
						Tab tab = manager.loadById(Id.generateId(Tab.DATA_TYPE, idStr));
						String subFolderPath = "Groups";						
						resultSet = new CSResultSet(_courseId,tab.getId(), tab.getLabel(), "cx.import.copy.link.component.name.tab");					
						 // Saves the file into the "Groups" subfolder of the configured
						 // content-system directory and returns its path, which is appended to a
						 // fixed prefix to form the link.
						 String xythosIdUrl  = _cxControl.getContentSystemFileRestorer().saveFileToContentSystem(_cxControl.getCxConfig().getCSDir(), subFolderPath, sourceFile, null, _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), true);
						 status= CSResource.CSStatus.Succeeded;						
						 xythosId=new BbWebuiURL(xythosIdUrl).getXythosId();
						String embedUrlLink = "@X@EmbeddedFile.requestUrlStub@X@bbcswebdav"+xythosIdUrl;
						StringBuilder builder =new StringBuilder();  
						builder.append("<h3> <a href=\"").append(embedUrlLink).append("\"");				
						builder.append(" target=\"_blank\"").append(">").append(escapeHtml(fileName)).append("</a> </h3>");
						// Replaces the whole page header with one heading link, keeping the
						// header's text type. When several files match, each one overwrites the
						// header, so the file processed last is what remains.
						tab.setPageHeader(new FormattedText(builder.toString(),obj.getTab().getPageHeader().getType()));
						manager.updateTab(tab);				
					}
					else{
						// Places the file directly beside the derived target, under its
						// encoding-converted name, creating parent directories as needed.
						File parentFile = targetFile.getParentFile();
						targetFile = new File(parentFile, fileName);

						// Make the directory structure if it doesn't exist
						targetFile.getParentFile().mkdirs();
						FileUtil.copyFile(sourceFile, targetFile);
					}
				}
				catch (Exception e)
				{
					 String[] args = { obj.getTab().getLabel(), e.getLocalizedMessage() };
					_cxControl.logError(e, "pagebannerimmodule.copyembeddedfile.error",args);
					 // Reaches the result set only if the failure happened after resultSet was
					 // created; otherwise nothing is recorded for this file.
					 status = CSResource.CSStatus.OtherException;

				}
				// Status is recorded only on the content-system path, which is the only path that
				// creates a result set; copies into the banner directory are not reported.
				if (resultSet != null && status != null)
	            {
					resultSet.addCSResource(xythosId, fileName, status);
					processCsLinkStatus(resultSet,null);
	            }
			}
		
		}
	}

	/**
	 * Escapes the five HTML-special characters so a file name is safe to use as link text. For
	 * example, "a&b<c>.png" becomes "a&amp;b&lt;c&gt;.png"; a null name gives "".
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
