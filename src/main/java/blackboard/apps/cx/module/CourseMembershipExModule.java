package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.BbFile;
import blackboard.data.course.CourseMembership;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the course membership module that's used to extract the CourseMembership
 * objects from resident course.
 * 
 */
public class CourseMembershipExModule extends ExModule {

    // class constructor
    public CourseMembershipExModule (CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    
    //// ExModule interface methods ////////////////////////////////////////////

    /**
     * Used to extract the CourseMembership object list from the current course.
     * <p/>
     * After the list is extracted, copies files associated with this resource (profile 
     * image file) into the package provided.  The base directory for the profile image files
     * on disk is relative to the current course.
     */
	@Override
    public PackageEntry doExport (Object object)
    {
		PackageEntry entry = null;

        try {
            // cast the object to the particular resource type
			List<CourseMembership> list = (List<CourseMembership>)object;

            // add the extracted record
			entry = _cxPackage.setCourseMemberships(list);
 
			// now copy any profile image files associated with this membership set
			Iterator<CourseMembership> i = list.iterator();
			while(i.hasNext()) {
				// get the record
				CourseMembership obj = i.next();
				
				BbFile file = obj.getImageFile();
				// Only memberships with a valid image file are copied; a missing file only warns
				// and an exception only logs, neither stops the export of the others.
				if(CxUtil.isValidBbFile(file) == true) {
					try {
						// grab the homepage directory location of this membership
						File baseFile = CxUtil.getBaseUserHomepageDir(_cxControl.getCxConfig().getCourseId(), obj.getId());
						File sourceFile = new File(baseFile, file.getPath());
						
						// make sure the source file is present and copy it to the package
						if (sourceFile != null && sourceFile.exists() == true) {
							// The package path is prefixed with the membership id so images with
							// the same relative path from different members do not collide; import
							// looks up this same form first.
							entry.addFile(obj.getId().toExternalString() + File.separator + file.getPath(), sourceFile);
						} else {
							_cxControl.logWarning("crsmembershipexmodule.img.notlocated", file.getPath());
						}
					} catch (Exception e) {
			            String[] args = {file.getPath(), e.getLocalizedMessage()} ;
						_cxControl.logError(e, "crsmembershipexmodule.img.copy.error", args);
					}
				}
			}
		} catch(Exception e) {
            _cxControl.logError(e, "crsmembershipexmodule.persist.error");
        }
        
		return (entry);
    }
	
}
