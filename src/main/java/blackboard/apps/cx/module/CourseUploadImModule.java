package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Import module for CourseUpload objects.
 * 
 * The following steps are involved for each object in the export package: 1)
 * Invoke the persist method which will in turn perform the following steps: (i)
 * Resolve any internal Ids on the object to be persisted. (ii) Persist the
 * CourseUpload objects using the persister and save the old and new Id in the
 * import context. (iii) Copy the associated file if it is also in the package.
 */
public class CourseUploadImModule extends ImModule
{
    /**
     * Constructor
     */
    public CourseUploadImModule(CxPackageProps cxPackageProps, CxControl cxControl,
            Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /**
     * Import the entry associated with the module.
     * 
     * @param packageEntry
     *            the entry to import.
     */
    @Override
    public void doImport(PackageEntry packageEntry)
    {
        try
        {
            // Raw cast: the entry's object is expected to be a List of CourseUpload.
            List<CourseUpload> list = (List) packageEntry.getObj();
            CourseUploadDbPersister persister = getCourseUploadDbPersister();

            Iterator<CourseUpload> i = list.iterator();
            while(i.hasNext())
            {
                CourseUpload courseUpload = i.next();
                // The membership id must be remapped to this course's id before persisting.
                resolveIdAttributes(courseUpload);
                persistCourseUpload(packageEntry, persister, courseUpload);
            }
        }
        catch(Exception e)
        {
            _cxControl.logError(e, "crsuploadimmodule.persist.error");
        }
    }

    /**
     * Gets the course upload dbpersister.
     */
    private CourseUploadDbPersister getCourseUploadDbPersister() throws PersistenceException
    {
        BbPersistenceManager bbPm = _cxControl.getDbPm();
        return (CourseUploadDbPersister)bbPm
            .getPersister("CourseUploadDbPersister");
    }

    /**
     * Resolve any id attributes on the course upload.
     */
    private void resolveIdAttributes(CourseUpload courseUpload)
    {
        courseUpload.setCourseMembershipId(_cxControl
                .processDependency(courseUpload.getCourseMembershipId()));
    }

    /**
     * Performs the actual persisting of the courseUpload object, and updates the
     * context. Copies associated file if available
     */
    private void persistCourseUpload(PackageEntry packageEntry, CourseUploadDbPersister
            persister, CourseUpload courseUpload)
    {
        try
        {
            // Captured before persist replaces the id; it is both the context key and the package
            // folder name for the file.
            Id idBefore = courseUpload.getId();

            // Kept so the file can be found in the package under its exported name after the name
            // is converted for persisting.
            String origName = courseUpload.getFile().getFileName();

            // Convert the filename to the encoding in use on the current system
            courseUpload.getFile().setFileName(convertToCurrentEncoding(origName));
            
            persister.persist(courseUpload, _cxControl.getConnection());
            _cxControl.getContext().registerReference(idBefore, courseUpload.getId());

            // Restore the original file name so the file can be located
            // in the package.
            courseUpload.getFile().setFileName(origName);

            // Runs only after a successful persist, because it relies on the file id set on the
            // upload.
            copyFile(packageEntry, courseUpload, idBefore);
        }
        catch(Exception e)
        {
            // A failing upload is logged and skipped; the caller goes on with the rest of the
            // list.
            _cxControl.logError(e, "crsuploadimmodule.persist.arecord.error");
        }
    }

    /**
     * Copies the associated file.
     */
    private void copyFile(PackageEntry packageEntry, CourseUpload courseUpload, Id idBefore)
    {
        UploadedFile file = courseUpload.getFile();

        try
        {
            // assumes course upload files stored in course directory
            File baseFile = CxUtil.getBaseCourseUploadDir(_cxControl.getCxConfig()
                    .getCourseId(), courseUpload.getFileId());
            File targetFile = new File(baseFile, file.getFileName());
            // Names that resolve outside the upload directory, such as ones containing "..", are
            // rejected before anything is written.
            if(!isWithinDirectory(baseFile, targetFile))
                throw new IOException("Invalid file name: " + file.getFileName());

            File sourceFile = packageEntry.getFile(idBefore.toExternalString()
                    + File.separator + file.getFileName());
            
            // Either lookup may yield null, hence the null check below.
            sourceFile = FileUtil.findEncodedFileName(sourceFile);
            if(sourceFile != null && sourceFile.exists())
            {
                // The upload directory may not exist yet for a new file id.
                targetFile.getParentFile().mkdirs();
                FileUtil.copyFile(sourceFile, targetFile);
            }
            else
                _cxControl.logWarning("crsuploadimmodule.file.notlocated", file
                        .getFileName());
        }
        catch(Exception e)
        {
            String[] args =
                { file.getFileName(), e.getLocalizedMessage() };
            _cxControl.logError(e, "crsuploadimmodule.copy.error", args);
        }
    }

    /**
     * Returns true if the given file resolves to a location inside the directory.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links, so the prefix test reflects where the
        // file would really be written.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/bc" from matching the directory
        // "/a/b".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }
}
