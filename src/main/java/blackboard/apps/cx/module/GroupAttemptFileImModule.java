package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.impl.GroupAttemptFileDAO;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Imports all group attempt files present in the content package.
 *
 */
public class GroupAttemptFileImModule extends ImModule {

    /**
     * Constructor.
     * @param cxPackageProps cx package properties
     * @param cxControl cx control
     * @param communityCourseId course id
     */
    public GroupAttemptFileImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id communityCourseId) {
        super(cxPackageProps, cxControl, communityCourseId);
    }

    /**
     * Import group attempt files.
     */
    @Override
    public void doImport(PackageEntry entry) {
        try {
            List<GroupAttemptFile> filesForImport = (List<GroupAttemptFile>) entry.getObj();
            GroupAttemptFileDAO dao = GroupAttemptFileDAO.get();

            // Iterate over all group attempt files and create them
            for (GroupAttemptFile groupAttemptFile : filesForImport) {
                // Each record is persisted separately; a failure is logged by
                // persistGroupAttemptFile and does not stop the remaining files.
                resolveIdAttributes(groupAttemptFile);
                persistGroupAttemptFile(entry, dao, groupAttemptFile);
            }
        } catch (Exception e) {
            _cxControl.logError(e, "groupattemptfileimmodule.assign.persist.record.error");
        }
    }

    /**
     * The package holds the source course's group attempt id, which must be mapped to the imported
     * attempt before the file is saved.
     */
    private void resolveIdAttributes(GroupAttemptFile gaf) {
        gaf.setGroupAttemptId(_cxControl.processDependency(gaf.getGroupAttemptId()));
    }

    private void persistGroupAttemptFile(
            PackageEntry entry,
            GroupAttemptFileDAO dao,
            GroupAttemptFile groupAttemptFile) {
        
        try {
            // The package id is captured before persisting, because persist assigns the new id;
            // the old id is needed both for the reference map and for the file path in the
            // package.
            Id oldId = groupAttemptFile.getId();
            
            dao.persist(groupAttemptFile);
            
            // Registering the old-to-new mapping lets later modules resolve references to this
            // file through processDependency.
            _cxControl.getContext().registerReference(oldId, groupAttemptFile.getId());

            // The file is copied only after the record persisted, so a failed persist leaves no
            // orphan file.
            copyFile(entry, groupAttemptFile, oldId);
        } catch (Exception e) {
            _cxControl.logError(e, "groupattemptfileimmodule.persist.record.error");
        }
    }

    /**
     * Find the underlying file in the content package and copy it to the data storage repository.
     * @param entry package entry
     * @param groupAttemptFile group attempt file to copy
     * @param oldFileId id of the group attempt file in the package
     */
    private void copyFile(PackageEntry entry, GroupAttemptFile groupAttemptFile, Id oldFileId) {
        String fileName = groupAttemptFile.getName();
        try {
            File baseFile = CxUtil.getBaseGroupAttemptFileDir(_cxControl.getCxConfig().getCourseId(),
                    groupAttemptFile.getGroupAttemptId(), groupAttemptFile.getFileType());
            // The target name is encoded for storage, while the package path keeps the raw name
            // used on export.
            File targetFile = new File(baseFile, FileUtil.encodeFileName(fileName));
            File sourceFile = entry.getFile(oldFileId.toExternalString() + File.separator + fileName);
            sourceFile = FileUtil.findEncodedFileName(sourceFile);
            // entry.getFile may yield null, so the null check comes before exists.
            if (sourceFile != null && sourceFile.exists()) {
                addPrivateDocument(sourceFile, targetFile);
            } else {
                _cxControl.logWarning("groupattemptfileimmodule.file.notlocated.pkg.copy.error", fileName);
            }
        } catch (Exception e) {
            final String[] args = { fileName, e.getLocalizedMessage() };
            _cxControl.logError(e, "groupattemptfileimmodule.file.copy.error", args);
        }
    }
}
