package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Imports group upload files present in the content package.
 * 
 */
public class GroupUploadImModule extends ImModule {

	/**
	 * Constructor.
	 * 
	 * @param cxPackageProps
	 *            cx package properties
	 * @param cxControl
	 *            cx control
	 * @param communityCourseId
	 *            course id
	 */
	public GroupUploadImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id communityCourseId) {
		super(cxPackageProps, cxControl, communityCourseId);
	}

	/**
	 * Import group uploads that are stored in the package.
	 */
	@Override
	public void doImport(PackageEntry entry) {
		try {
			List<GroupUpload> filesForImport = (List<GroupUpload>) entry.getObj();

			GroupUploadDbPersister persister = getGroupUploadDbPersister();

			// iterate over group uploads and create them
			Iterator<GroupUpload> i = filesForImport.iterator();
			while (i.hasNext()) {
				GroupUpload groupUpload = i.next();
				// Membership and group ids are mapped first because both refer to records imported
				// by earlier modules.
				resolveIdAttributes(groupUpload);
				persistGroupUpload(entry, persister, groupUpload);
			}
		} catch (Exception e) {
			_cxControl.logError(e, "groupuploadimmodule.persist.records.error");
		}
	}

	private GroupUploadDbPersister getGroupUploadDbPersister() throws PersistenceException {

		BbPersistenceManager bbPm = _cxControl.getDbPm();

		return (GroupUploadDbPersister) bbPm.getPersister("GroupUploadDbPersister");

	}

	private void resolveIdAttributes(GroupUpload groupUpload) {
		groupUpload.setCourseMembershipId(_cxControl.processDependency(groupUpload.getCourseMembershipId()));
		groupUpload.setGroupId(_cxControl.processDependency(groupUpload.getGroupId()));
	}

	/**
	 * Persists a group upload with the given persister and copies its file.
	 * 
	 * @param entry
	 *            the package entry.
	 * @param persister
	 *            the group upload persister.
	 * @param groupUpload
	 *            the group upload to persist.
	 */
	private void persistGroupUpload(PackageEntry entry, GroupUploadDbPersister persister, GroupUpload groupUpload) {
		try {
			// The package id is kept before persist replaces it; it locates the file in the
			// package and keys the reference mapping.
			Id oldId = groupUpload.getId();

			String origName = groupUpload.getFile().getFileName();
			// The record is stored with the name converted to the current encoding, then the
			// original is restored so copyFile finds the file under the name used in the package.
			groupUpload.getFile().setFileName(convertToCurrentEncoding(origName));

			persister.persist(groupUpload, _cxControl.getConnection());

			_cxControl.getContext().registerReference(oldId, groupUpload.getId());

			groupUpload.getFile().setFileName(origName);

			// Copying runs only after a successful persist, so a failed record brings no file with
			// it.
			copyFile(entry, groupUpload, oldId);

		} catch (final Exception e) {
			_cxControl.logError(e, "groupuploadimmodule.persist.arecord.error");
		}
	}

	/**
	 * Find the underlying file in the content package and copy it to the data storage repository.
	 * 
	 * @param entry
	 *            package entry
	 * @param groupUpload
	 *            the group upload
	 * @param oldGroupUploadId
	 *            id of the group upload in the package
	 */
	private void copyFile(PackageEntry entry, GroupUpload groupUpload, Id oldGroupUploadId) {
		final UploadedFile file = groupUpload.getFile();
		try {
			File baseFile = CxUtil.getBaseGroupUploadDir(_cxControl.getCxConfig().getCourseId(),
					groupUpload.getGroupId(), file.getId());
			File targetFile = new File(baseFile, file.getFileName());
			// The file name comes from the package, so a name with path parts like "../" could
			// resolve outside the upload directory; such names are refused before anything is
			// written.
			if (!isInsideDirectory(baseFile, targetFile)) {
				throw new IOException("File name resolves outside of the upload directory: " + file.getFileName());
			}
			File sourceFile = entry.getFile(oldGroupUploadId.toExternalString() + File.separator + file.getFileName());
			sourceFile = FileUtil.findEncodedFileName(sourceFile);
			if (FileUtil.exists(sourceFile)) {
				addPrivateDocument(sourceFile, targetFile);
			} else {
				_cxControl.logWarning("groupuploadimmodule.file.notlocated", file.getFileName());
			}
		} catch (Exception e) {
			final String[] args = { file.getFileName(), e.getLocalizedMessage() };
			_cxControl.logError(e, "groupuploadimmodule.copy.error", args);
		}
	}

	/**
	 * Both paths are canonicalized, so "..", "." and symbolic links are resolved before the
	 * comparison.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// A trailing separator is added so a sibling such as "/up/dir2/x" does not match the base
		// "/up/dir".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
