/*
 * Exports a course's collaboration sessions into one package entry. When archive processing is on,
 * it also adds their archive logs and archive files. For each session, the archive descriptors are
 * loaded, and each descriptor followed by its events is written as a UTF-8 .log file in a
 * temporary directory, then attached under the session's external id. Next, every file listed in
 * the course's collab archive directory is attached under its path relative to that directory. A
 * failure on one log or file is logged and skipped, and the temporary directory is deleted at the
 * end.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxPersistUtil;
import blackboard.apps.cx.util.CxUtil;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.persist.ArchiveEventDbLoader;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

public class CollabSessionExModule extends ExModule
{
	/**
	 * Defaults to false, so setShouldProcessArchives(true) must be called before doExport for logs
	 * and archive files to be included.
	 */
	private boolean _bShouldProcessArchives = false;

	public CollabSessionExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}

	public void setShouldProcessArchives(boolean bShouldProcessArchives)
	{
		_bShouldProcessArchives = bShouldProcessArchives;
	}

	public PackageEntry doExport(Object obj)
	{
		PackageEntry pe = null;
		List<CollabSession> collabSessions = null;

		try
		{
			collabSessions = (List) obj;

			// The entry is created before the archive steps because both of them attach files to
			// it.
			pe = _cxPackage.setCollabSessions(collabSessions);

			if (_bShouldProcessArchives)
			{
				writeCollabLogsIntoEntry(collabSessions, pe);
				copyAllCollabArchiveFiles(pe);
			}
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "collabsessionexmodule.persist.error");
		}

		return pe;
	}

	private void writeCollabLogsIntoEntry(List<CollabSession> collabSessions, PackageEntry pe)
	{
		File fStageDir = null;

		try
		{
			FileSystemService fsService = FileSystemServiceFactory.getInstance();

			fStageDir = fsService.getTempDirectory();

			BbPersistenceManager bbPm = _cxControl.getDbPm();

			CollabArchiveDescriptorDbLoader cadl = (CollabArchiveDescriptorDbLoader) bbPm
			                .getLoader("CollabArchiveDescriptorDbLoader");
			List<CollabArchiveDescriptor> logs = null;
			CollabSession session = null;
			Id sessionId = null;
			for (Iterator<CollabSession> collabSessionItr = collabSessions.iterator(); collabSessionItr.hasNext();)
			{
				session = collabSessionItr.next();
				// The session id is rebuilt through the database persistence manager from its
				// external string before the descriptors are loaded with it.
				sessionId = bbPm.generateId(CollabSession.DATA_TYPE, session.getId().toExternalString());
				logs = cadl.loadBySessionId(sessionId, _cxControl.getConnection());

				CollabArchiveDescriptor log = null;

				for (Iterator<CollabArchiveDescriptor> itr2 = logs.iterator(); itr2.hasNext();)
				{
					log = itr2.next();
					try
					{
						// The staged file is named after the descriptor's external id plus ".log";
						// the import side recognises log files by that suffix.
						File fTarget = new File(fStageDir, log.getId().toExternalString() + ".log");
						BufferedWriter bWriter = null;

						try
						{
							bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTarget), "UTF-8"));

							// The descriptor and then its events are written to the same writer.
							// The import side reads the descriptor and then the events from one
							// reader in that order.
							CxPersistUtil.writeArchiveDescToWriter(log, bWriter);
							writeCollabLogEventsIntoEntry(log, bWriter, bbPm);
						}
						finally
						{
							// The writer is flushed and closed even when writing fails. addFile
							// comes after this try, so a log is attached only if writing
							// succeeded.
							if (bWriter != null)
							{
								bWriter.flush();
								bWriter.close();
							}
						}
						// The path inside the entry is the session's external id, a file
						// separator, then the log file name.
						pe.addFile(session.getId().toExternalString() + File.separator + fTarget.getName(), fTarget);
					}

					catch (Exception e)
					{
						// The exception is logged with the log's title and the loop continues with
						// the next descriptor.
						String[] args = {log == null ? "" : log.getTitle()};
						_cxControl.logError(e, "collabsessionexmodule.persist.error.skiplog", args);
					}
				}
			}
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "collabsessionexmodule.persist.logs.error");
		}
		finally
		{
			// The staging directory is deleted in finally, whether or not any step above failed.
			if (fStageDir != null)
			{
				FileUtil.delete(fStageDir);
			}
		}

	}

	private void writeCollabLogEventsIntoEntry(CollabArchiveDescriptor caDesc, BufferedWriter bWriter,
	                BbPersistenceManager bbPm) throws Exception
	{
		ArchiveEventDbLoader eventLoader = (ArchiveEventDbLoader) bbPm.getLoader("ArchiveEventDbLoader");
		List<ArchiveEvent> events = eventLoader.loadByArchiveId(caDesc.getId(), _cxControl
		                .getConnection());
		CxPersistUtil.writeArchiveEventsToWriter(events, bWriter);
	}

	private void copyAllCollabArchiveFiles(PackageEntry pe)
	{
		try
		{
			File baseFile = null;
			File targetColabArchiveDir = CxUtil.getBaseCollabArchiveDir(_cxControl.getCxConfig().getCourseId());
			String[] sFileList = FileUtil.getDirectoryListing(targetColabArchiveDir);
			for (int i = 0; i < sFileList.length; i++)
			{
				try
				{
					// Each listed name is turned into a File and attached under its path relative
					// to the archive directory. A failure skips only that file, and the file name
					// and message are logged.
					baseFile = new File(sFileList[i]);
					String relPath = FileUtil.getRelativePathName(targetColabArchiveDir, baseFile);
					pe.addFile(relPath, baseFile);
				}
				catch (Exception e)
				{
					String[] args = {baseFile == null ? "" : baseFile.getName(), e.getLocalizedMessage()};
					_cxControl.logError(e, "collabsessionexmodule.copy.archive.error", args);
					continue;
				}
			}
		}
		catch (CxException cxe)
		{
			// Only a CxException is caught here. Any other exception from locating or listing the
			// directory escapes to doExport, which logs it under its own key.
			_cxControl.logError(cxe, "collabsessionexmodule.archive.export");
		}
	}
}
