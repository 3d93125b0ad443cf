package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Exports group attempt files.
 */
public class GroupAttemptFileExModule extends ExModule {

    /**
     * Constructor.
     *
     * @param cxPackage cx package
     * @param cxControl cx control
     */
    public GroupAttemptFileExModule(final CxPackage cxPackage, final CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PackageEntry doExport(final Object obj) {
        return doExport((List<GroupAttemptFile>) obj);
    }

    /**
     * Adds the group attempt files to the package and copies their files.
     *
     * @param groupAttemptFiles files to export
     * @return package entry
     */
    public PackageEntry doExport(final List<GroupAttemptFile> groupAttemptFiles) {
        // Any failure in adding the records or copying files is logged and null is returned
        // instead of a partial entry.
        try {
            // Now add information about the group attempt file records to the package.
            final PackageEntry entry = _cxPackage.addGroupAttemptFiles(groupAttemptFiles);

            // Now we should copy the underlying files to the package as well.
            copyFiles(groupAttemptFiles, entry);

            return entry;
        } catch (final Exception e) {
            _cxControl.logError(e, "groupattemptfileexmodule.persist.error");
        }

        return null;
    }

    /**
     * Finds the files underlying the given group attempt files and copies them into the package.
     *
     * @param groupAttemptFiles files to export
     * @param entry  entry
     */
    private void copyFiles(final List<GroupAttemptFile> groupAttemptFiles, final PackageEntry entry) {

        // Each file is copied in its own try, so one missing or unreadable file is logged and the
        // loop moves on to the rest of the list.
        final Iterator<GroupAttemptFile> i = groupAttemptFiles.iterator();
        while (i.hasNext()) {
            final GroupAttemptFile attemptFile = i.next();
            final String fileName = attemptFile.getName();
            try {
                final File baseFile = CxUtil.getBaseGroupAttemptFileDir(_cxControl.getCxConfig().getCourseId(),
                                attemptFile.getGroupAttemptId(), attemptFile.getFileType());
                File sourceFile = new File(baseFile, fileName);
                // The stored name may be saved on disk in encoded form, so the encoded variant is
                // looked up before checking existence.
                sourceFile = FileUtil.findEncodedFileName(sourceFile);
                if (FileUtil.exists(sourceFile)) {
                    // The package path is the record's external id plus the file name; the import
                    // side rebuilds exactly this path from the old id, so both must stay in step.
                    entry.addFile(attemptFile.getId().toExternalString() + File.separator + fileName, sourceFile);
                } else {
                    // When no plain file is found, the unencoded path is handed to the private
                    // document store as a fallback, and a warning is logged only if that also
                    // fails.
                    if (!addPrivateDocument(entry, attemptFile, new File(baseFile, fileName))) {
                        _cxControl.logWarning("groupattemptfileexmodule.file.notlocated.copy.error", fileName);
                    }
                }
            } catch (Exception e) {
                final String[] args = { fileName, e.getLocalizedMessage() };
                _cxControl.logError(e, "groupattemptfileexmodule.file.copy.error", args);
            }
        }
    }
}
