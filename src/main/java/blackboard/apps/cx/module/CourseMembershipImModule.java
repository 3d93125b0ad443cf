package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.BbFile;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.CourseUploadDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents the course membership module that's used to import the CourseMembership
 * objects into the LMS database.
 * 
 */
public class CourseMembershipImModule extends ImModule {
    private final Map<String, UploadedFile> _fileHash = new Hashtable<String, UploadedFile>();
    
    // class constructor
    public CourseMembershipImModule (CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    
    //// ImModule interface methods ////////////////////////////////////////////

    /**
     * Used to import course user list in package and unpack each object into the target system. 
     */
	@Override
	public void doImport (PackageEntry entry)
    {
        try {
            List<CourseMembership> list = (List<CourseMembership>)entry.getObj();
            BbPersistenceManager bbPm = _cxControl.getDbPm();
			CourseMembershipDbLoader loader = (CourseMembershipDbLoader) bbPm.getLoader("CourseMembershipDbLoader");
			CourseMembershipDbPersister persister = (CourseMembershipDbPersister) bbPm.getPersister("CourseMembershipDbPersister");
			CourseMembership memberInPackage = null, memberInSystem = null;
			Id iUserId = null;
			
            // the import list of course memberships objects
			Iterator<CourseMembership> itr = list.iterator();

            // for each record in the list
			while(itr.hasNext()) {
                // reset record to none
				memberInSystem = null;

				// get the next record from the iterator
				memberInPackage = itr.next();
				
				// resolve any dependencies
				iUserId = _cxControl.processDependency(memberInPackage.getUserId());
				// A user that cannot be resolved in the target system is logged and its membership
				// is not created.
				if (iUserId != null && iUserId.isSet() == true) {
					memberInPackage.setUserId(iUserId);
					try {
						memberInSystem = loader.loadByCourseAndUserId(_courseId, memberInPackage.getUserId(), _cxControl.getConnection());
					} catch (KeyNotFoundException knfe) {
						//expected if this record doesn't exist (no warning here)
					}
					// An existing membership is reused and mapped, and none of its dropbox files
					// or profile image are imported.
					if (memberInSystem != null) {
				        //re-use existing record and log info
						_cxControl.getContext().registerReference(memberInPackage.getId(), memberInSystem.getId());
				        _cxControl.logInfo("crsasmtimmodule.already.exists");
					} else {
						// attempt to persist the record
						memberInPackage.setCourseId(_courseId);
						try {
						    // Captured before persist, which replaces the id, so the package id
						    // can be mapped to the new one and used to locate the image in the
						    // package.
						    Id idBefore = memberInPackage.getId();
						    persister.persist(memberInPackage, _cxControl.getConnection());
						    _cxControl.getContext().registerReference(idBefore, memberInPackage.getId());

						    // Digital Dropbox files & UploadedFiles
						    List<CourseUpload> dd_files = null;
						    try {
						        dd_files = (List<CourseUpload>) memberInPackage.getBbAttributes().getObject("digital_dropbox");
						    } catch (Exception ignored) {}  // if this fails then the files list will be null
						
						    if (dd_files != null && dd_files.size() > 0) {
						        CourseUploadDbPersister cu_persister = (CourseUploadDbPersister)bbPm.getPersister("CourseUploadDbPersister");
						        for (int i = 0; i < dd_files.size(); i++) {
						            CourseUpload cu = dd_files.get(i);
						            if (cu != null) {
						                UploadedFile uf = cu.getFile();
						                String file_uid = (String)uf.getBbAttributes().getObject("file_uid");
						                
						                // see if we have already processed this UploadedFile instance (we might be sharing them); else update the fileName
						                boolean has_file = false;
						                // Uploaded files can be shared between uploads; one
						                // already persisted under the same uid is reused so it is
						                // stored and copied only once.
						                if (file_uid != null && _fileHash.containsKey(file_uid)) {
						                    uf = _fileHash.get(file_uid);
						                    cu.setFile(uf);
						                    has_file = true;
						                } else {
						                    // update the fileName encoding before persisting
						                    uf.setFileName(convertToCurrentEncoding(uf.getFileName()));
						                }
						                // persist the CourseUpload object (which is associated with the current CourseMembership via courseMembershipId)
						                cu.setCourseMembershipId(memberInPackage.getId());
						                cu_persister.persist(cu, _cxControl.getConnection());
						                
						                // and if we DID NOT process it from our map, copy the file to the new filesystem and record it in the map
						                if (!has_file) {
						                    // After persist the file carries its new id, which
						                    // decides the target upload directory.
						                    UploadedFile new_file = cu.getFile();  // re-persisted so new id created
						                    if (file_uid != null) {
						                        // A file without a uid is never cached, so each
						                        // upload holding it gets its own copy.
						                        _fileHash.put(file_uid, new_file);
						                    }
						                    
						                    try {
						                        File baseFile = CxUtil.getBaseCourseUploadDir(_cxControl.getCxConfig().getCourseId(), new_file.getId());
						                        // The target must stay inside the base directory so
						                        // a file name from the package cannot write
						                        // elsewhere.
						                        File targetFile = resolveInside(baseFile, new_file.getFileName());
						
						                        File sourceFile = entry.getFile(file_uid);
						                        if (sourceFile != null && sourceFile.exists() == true) {
						                            //make sure the base path is present and copy it to the persistent store
						                            targetFile.getParentFile().mkdirs();
						                            FileUtil.copyFile(sourceFile, targetFile);
						                        } else {
						                            _cxControl.logWarning("crsmembershipimmodule.ddfile.notlocated", new_file.getFileName());
						                        }
						                    } catch (Exception e) {
						                        String[] args = {new_file.getFileName(), e.getLocalizedMessage()} ;
						                        _cxControl.logError(e, "crsmembershipimmodule.ddfile.copy.error", args);
						                    }
						                }
						            }
						        }
						    }
						
						    //copy the profile image file
						    BbFile file = memberInPackage.getImageFile();
						    if (CxUtil.isValidBbFile(file) == true) {
						        try {
						            // grab the homepage directory location of this membership
						            File baseFile = CxUtil.getBaseUserHomepageDir(_cxControl.getCxConfig().getCourseId(), memberInPackage.getId());
						            File targetFile = resolveInside(baseFile, file.getPath());
						
						            // First tries the id-prefixed path used by export, then falls
						            // back to the bare relative path.
						            File sourceFile = entry.getFile(idBefore.toExternalString() + File.separator + file.getPath());
						            if (sourceFile == null || sourceFile.exists() == false) {
						                //try just relative path
						                sourceFile = entry.getFile(file.getPath());
						            }
						
						            if (sourceFile != null && sourceFile.exists() == true) {
						                //make sure the base path is present and copy it to the persistent store
						                targetFile.getParentFile().mkdirs();
						                FileUtil.copyFile(sourceFile, targetFile);
						            } else {
						                _cxControl.logWarning("crsmembershipimmodule.img.notlocated", file.getPath());
						            }
						        } catch (Exception e) {
						            String[] args = {file.getPath(), e.getLocalizedMessage()} ;
						            _cxControl.logError(e, "crsmembershipimmodule.img.copy.error", args);
						        }
						    }
						} catch(Exception e) {
				            _cxControl.logError(e, "crsmembershipimmodule.persist.error");
				        }
					}
				} else {
		            _cxControl.logError("crsasmtimmodule.user.notlocated");
				}
			}
		} catch(Exception e) {
            _cxControl.logError(e, "crsmembershipimmodule.persist.records.error");
        }
    }

    /**
     * Resolves the given relative name against the base directory and makes sure
     * the resulting file lies within that directory.
     */
    private static File resolveInside(File baseDir, String name) throws IOException
    {
        // Both paths are made canonical so that dot-dot segments and links are resolved before the
        // prefix check.
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling such as base2 does not pass as inside base;
        // the base directory itself also fails.
        if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("File path is outside of the base directory: " + name);
        }
        return target;
    }
}
