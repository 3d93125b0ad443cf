package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Export module for CourseUpload objects.
 * 
 * The following steps are involved for each object exported:
 * 
 * 1 ) Invoke doExport which will in turn perform the following steps: (i) Write
 *     the CourseUpload object to the export package.
 *     (ii) Copy the associated file if it can be located on the file system.
 */
public class CourseUploadExModule extends ExModule
{
    /**
     * Standard ExModule constructor
     */
    public CourseUploadExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }
    
    @Override
    public PackageEntry doExport(Object object){
        // Unchecked cast: the caller must pass a List of CourseUpload, or a ClassCastException
        // escapes before the try block.
        return doExport ( (List<CourseUpload>) object);
    }

    /**
     * Exports the course uploads, copying the associated file. Returns the
     * package entry with the course uploads and their associate file, or null
     * if the export failed.
     */
    public PackageEntry doExport(List<CourseUpload> courseUploads)
    {
        try
        {
            // Uploads are written to the package before files are copied, so the entry exists to
            // receive them.
            PackageEntry entry = _cxPackage.setCourseUploads(courseUploads);
            copyFiles(courseUploads, entry);
            return entry;
        }
        catch(Exception e)
        {
            _cxControl.logError(e, "crsuploadexmodule.persist.error");
            return null;
        }
    }

    /**
     * Copies the assocated files.
     */
    private void copyFiles(List<CourseUpload> courseUploads, PackageEntry entry)
    {
        // A failure on one upload is logged and the loop continues with the next.
        Iterator<CourseUpload> i = courseUploads.iterator();
        while(i.hasNext())
        {
            CourseUpload courseUpload = i.next();
            UploadedFile file = courseUpload.getFile();

            try
            {
                // assumes files stored in course upload directory under
                // the course id.
                File baseFile = CxUtil.getBaseCourseUploadDir(_cxControl.getCxConfig()
                        .getCourseId(), courseUpload.getFileId());
                
                // findEncodedFileName may substitute a file whose name is stored in another
                // encoding.
                File sourceFile = new File(baseFile, file.getFileName());
                sourceFile = FileUtil.findEncodedFileName(sourceFile);
                // The package path is the upload's external id, then the file name; the import
                // module reads files back from this same layout.
                if(FileUtil.exists(sourceFile))
                    entry.addFile(courseUpload.getId().toExternalString()
                            + File.separator + file.getFileName(), sourceFile);
                else
                    _cxControl
                            .logWarning("crsuploadexmodule.file.notlocated", file
                                    .getFileName());
            }
            catch(Exception e)
            {
                String[] args =
                { file.getFileName(), e.getLocalizedMessage() };
                _cxControl.logError(e, "crsuploadexmodule.copy.error", args);
            }
        }
    }
}
