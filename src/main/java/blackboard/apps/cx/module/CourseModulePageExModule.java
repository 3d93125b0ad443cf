/*
 * Exports a course's module pages into a package. doExport stores the whole page list as one
 * package entry, then, for each page, copies every file under the "embedded" subdirectory of that
 * page's tab banner directory into the same entry. Problems are logged through the control object
 * instead of being thrown, so the entry is still returned.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * This class represents the course module page module that's used to extract the CourseModulePage objects
 * from resident course.
 * 
 */
public class CourseModulePageExModule extends  ExModule {

	public CourseModulePageExModule(CxPackage cxPackage, CxControl cxControl) {
		super(cxPackage, cxControl);

	}

	@SuppressWarnings("unchecked")
	@Override
	public PackageEntry doExport(Object object) {
		PackageEntry entry = null;

		try {
			// A non-list argument throws ClassCastException before the entry is created, so the
			// outer catch logs it and null is returned.
			List<CourseModulePage> list = (List<CourseModulePage>) object;

			// add the extracted record
			entry = _cxPackage.setCourseModulePages(list);

			// copyAllEmbeddedFiles catches only CxException, so any other exception from it lands
			// in the outer catch and skips the remaining pages; the entry built so far is still
			// returned.
			for (int i = 0; i < list.size(); i++) {
				CourseModulePage cmObject = list.get(i); 
					copyAllEmbeddedFiles(cmObject,entry);		
			}
		} catch (Exception e) {
			_cxControl.logError(e, "coursemodulepageexmodule.persist.error");
		}
		return (entry);
	}



	/**
	 * Copies the embedded files of the page banner directory into the package.
	 */
	private void copyAllEmbeddedFiles(CourseModulePage cModObj, PackageEntry entry) 
	{
		
		  try {
			
			  File sourceFile = null;
			  Course course = null;
			  BbResourceBundle bundle = null;
			  
	          // load the resource bundle for the error messages
	          bundle = CxUtil.getBundle();

	          try {
	           // The course is loaded again on every call, which means once for each exported
	           // page.
	           CourseDbLoader loader = (CourseDbLoader) _cxControl.getDbPm().getLoader("CourseDbLoader");
	           course = loader.loadByCourseId(_cxControl.getCxConfig().getCourseId(), _cxControl.getConnection(), true);
	          } catch(KeyNotFoundException knfe) {
	           // Both load failures become CxException, so the catch at the end logs them with the
	           // tab label and skips only this page's files.
	           throw new CxException(bundle.getString("exporter.course.notfound"), knfe);
	          } catch(PersistenceException pe) {
	           throw new CxException(bundle.getString("exporter.course.novalidate"), pe);
	          }
			
	         // grab the directory location of the banner
	         File pageBannerDir = CxUtil.getPageBannerDirectory(course, cModObj.getTab().getId());
	         File baseDir  = new File(pageBannerDir,"embedded");
	         String[] files  = FileUtil.getDeepDirectoryListing(baseDir);

             for(int i=0; i<files.length; i++)            
             {
           	  try 
           	  {
           	    sourceFile = new File(files[i]);
           	    // The deep listing can include directories; only existing plain files are added,
           	    // keyed by a path relative to the banner directory's parent.
           	    if (FileUtil.exists(sourceFile) == true && sourceFile.isDirectory() != true) 
           	    {
           		     //create path relative to the parent of the banner directory
           		     entry.addFile(FileUtil.getRelativePathName(pageBannerDir.getParentFile(), sourceFile), sourceFile);
           	    }
           	  } 
           	  catch (Exception e) {
                     // A failure on one file is logged here and the loop moves on to the next
                     // file.
                     String[] args = {sourceFile==null ? "" : sourceFile.getName(), cModObj.getTab().getLabel(), e.getLocalizedMessage()} ;
                     _cxControl.logError(e, "pagebannerexmodule.embeddedpagebanner.copy.error", args);
                }
                          
             }
		     
		  
		  } catch (CxException cxe) {
			    _cxControl.logError(cxe, "pagebannerexmodule.retrievelist.error", cModObj.getTab().getLabel());
	      }
	}
}
