package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Exports group upload files.
 *
 */
public class GroupUploadExModule extends ExModule {

    /**
     * Constructor.
     *
     * @param cxPackage the cx package
     * @param cxControl the cx control
     */
    public GroupUploadExModule(final CxPackage cxPackage, final CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PackageEntry doExport(final Object obj) {
        return doExport((List<GroupUpload>) obj);
    }

    /**
     * Adds the group uploads to the package and copies their files.
     *
     * @param groupUploads uploads to export
     * @return package entry
     */
    public PackageEntry doExport(final List<GroupUpload> groupUploads) {
        // Any failure is logged and null is returned rather than a partial entry.
        try {
            // Now add information about the group uploads to the package.
            final PackageEntry entry = _cxPackage.setGroupUploads(groupUploads);

            // Now we should copy the underlying files to the package as well.
            copyFiles(groupUploads, entry);

            return entry;
        } catch (final Exception e) {
            _cxControl.logError(e, "groupuploadexmodule.persist.error");
        }

        return null;
    }

    /**
     * Finds the files underlying the given group uploads and copies them into the package.
     *
     * @param groupUploads uploads to export
     * @param entry  entry
     */
    private void copyFiles(final List<GroupUpload> groupUploads, final PackageEntry entry) {

        // Each upload is copied in its own try, so one missing file is logged and the rest are
        // still exported.
        final Iterator<GroupUpload> i = groupUploads.iterator();
        while (i.hasNext()) {
            final GroupUpload groupUpload = i.next();
            final UploadedFile file = groupUpload.getFile();
            try {
                // The source directory is keyed by course, group and uploaded file id, and the
                // same layout is used on import.
                final File baseFile = CxUtil.getBaseGroupUploadDir(_cxControl.getCxConfig().getCourseId(), groupUpload.getGroupId(), file.getId());
                final File root = new File(baseFile, file.getFileName());
                File sourceFile = new File(root.getAbsolutePath());
                // The name on disk may be encoded, so the encoded variant is looked up before
                // checking existence.
                sourceFile = FileUtil.findEncodedFileName(sourceFile);
                if (FileUtil.exists(sourceFile)) {
                    // The package path is the upload's external id plus the file name; the import
                    // side rebuilds it from the old id, so both must match.
                    entry.addFile(groupUpload.getId().toExternalString() + File.separator + file.getFileName(), sourceFile);
                } else {
                    // When no plain file exists, the private document store is tried with the
                    // unencoded path, and a warning is logged only if that also fails.
                    if (!addPrivateDocument(entry, groupUpload, root)) {
                        _cxControl.logWarning("groupuploadexmodule.file.notlocated", file.getFileName());
                    }
                }
            } catch (Exception e) {
                final String[] args = { file.getFileName(), e.getLocalizedMessage() };
                _cxControl.logError(e, "groupuploadexmodule.copy.error", args);
            }
        }
    }

}
