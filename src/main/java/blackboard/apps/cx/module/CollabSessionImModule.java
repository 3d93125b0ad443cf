/*
 * Imports collaboration sessions into a course and, when enabled, rebuilds their archive logs.
 * Each session has its group remapped, its strings truncated, its course set, its tool type
 * limited to two known tools and its server id cleared. It is then persisted, and its old id is
 * registered against the new one. Next, each .log file in the entry is read as a descriptor
 * followed by its events. The descriptor's session reference is remapped and the descriptor
 * persisted. Each event is then linked to it, has its user references remapped and its whiteboard
 * snapshot copied into the course archive directory, and is persisted.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxPersistUtil;
import blackboard.apps.cx.util.CxUtil;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.data.CollabTool;
import blackboard.collab.persist.CollabArchiveDescriptorDbPersister;
import blackboard.collab.persist.CollabSessionDbPersister;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.persist.ArchiveEventDbPersister;
import blackboard.data.BbAttributes;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class CollabSessionImModule extends ImModule
{
	/**
	 * Off by default; setShouldProcessArchives(true) must be called before doImport for the log
	 * files to be processed.
	 */
	private boolean _bShouldProcessArchives = false;

	/**
	 * The external-string forms of the two accepted tool ids. Any other tool type is replaced with
	 * the lightweight chat id in handleToolTypeId.
	 */
	private static final String LIGHTWEIGHT_CHAT_PK = "_1_1";
	private static final String VIRTUAL_CLASSROOM_PK = "_2_1";

	public CollabSessionImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
	{
		super(cxPackageProps, cxControl, courseId);
	}

	public void setShouldProcessArchives(boolean bShouldProcessArchives)
	{
		_bShouldProcessArchives = bShouldProcessArchives;
	}

	public void doImport(PackageEntry pe)
	{
		try
		{
			List<CollabSession> collabSessions = (List) pe.getObj();

			BbPersistenceManager bbPm = _cxControl.getDbPm();
			CollabSessionDbPersister csdp = (CollabSessionDbPersister) bbPm
			                .getPersister("CollabSessionDbPersister");

			CollabSession collabSession = null;
			for (Iterator<CollabSession> itr = collabSessions.iterator(); itr.hasNext();)
			{
				collabSession = itr.next();

				Id groupIdBefore = collabSession.getGroupId();
				// Only a present, set group id is remapped; a null or unset group id is left as it
				// is.
				if (groupIdBefore != null && groupIdBefore.isSet())
				{
					collabSession.setGroupId(_cxControl.processDependency(groupIdBefore));
				}

				_cxControl.truncateStrings(collabSession, CxFieldTruncator.Type.CollabSession);

				// Each session has its own try, so a failure skips and logs only that session, and
				// the loop goes on.
				try
				{
					collabSession.setCourseId(_courseId);
					handleToolTypeId(collabSession, bbPm);
					handleVcServerId(collabSession);
					// The id is read before persist, which gives the package side of the mapping;
					// collabSession.getId() after persist gives the new side.
					Id oldId = collabSession.getId();

					csdp.persist(collabSession, _cxControl.getConnection());
					_cxControl.getContext().registerReference(oldId, collabSession.getId());

				}
				catch (Exception e)
				{
					_cxControl.logError(e, "collabsessionimmodule.persist.error", collabSession.getTitle());
				}
			}

			if (_bShouldProcessArchives)
			{
				// Runs only after every session in the list has been handled by the loop above.
				processCollabLogs(pe);
			}

		}
		catch (Exception e)
		{
			_cxControl.logError(e, "collabsessionimmodule.persist.record.error");
		}

	}

	private void processCollabLogs(PackageEntry pe)
	{
		try
		{
			CollabArchiveDescriptorDbPersister cadp = (CollabArchiveDescriptorDbPersister) _cxControl
			                .getDbPm().getPersister("CollabArchiveDescriptorDbPersister");
			CollabArchiveDescriptor obj = null;
			BufferedReader bReader = null;
			File logFile = null;
			for (Iterator<File> itr = pe.getFiles(); itr.hasNext();)
			{
				try
				{
					logFile = itr.next();
					// Files without the .log suffix are skipped here. Whiteboard snapshots are
					// fetched from the entry by name in processWhiteboardSnapshotFile instead.
					if (!logFile.getName().endsWith(".log")) // Not a CollabLog,
					// skip.
					{
						continue;
					}

					// The same reader is later passed to processCollabLogEvents. So the events are
					// read from where the descriptor ended, which matches the
					// descriptor-then-events layout written on export.
					bReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF-8"));
					obj = CxPersistUtil.readArchiveDescFromReader(bReader, _cxControl.getXmlPm()
					                .getContainer());

					obj.setCollabSessionId(_cxControl.processDependency(obj.getCollabSessionId()));

					// An unresolved session id throws, so neither this descriptor nor its events
					// are persisted. The error is logged and the next file is processed.
					if (!obj.getCollabSessionId().isSet())
					{
						throw new Exception(CxUtil.getBundle().getString(
						                "collabsessionimmodule.cannot.resolve.sessionid"));
					}

					cadp.persist(obj, _cxControl.getConnection());

					processCollabLogEvents(pe, obj, bReader);
				}
				catch (Exception e)
				{
					_cxControl.logError(e, "collabsessionimmodule.persist.logs.error", e
					                .getLocalizedMessage());
				}
				finally
				{
					// The reader is set to null after closing. Otherwise a later file skipped by
					// continue would run this finally and close the same reader a second time.
					if (bReader != null)
					{
						bReader.close();
						bReader = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "collabsessionimmodule.process.logs.error");
		}
	}

	/**
	 * Reads the archive's events from the reader, remaps their user
	 * references and persists them under the given archive descriptor.
	 */
	private void processCollabLogEvents(PackageEntry pe, CollabArchiveDescriptor caDesc, BufferedReader bReader)
	{
		// The flags collect unresolved users across all events, so each warning is raised at most
		// once per archive rather than once per event.
		boolean bGenerateSourceUserWarning = false;
		boolean bGenerateTargetUserWarning = false;

		try
		{
			ArchiveEventDbPersister aedp = (ArchiveEventDbPersister) _cxControl.getDbPm().getPersister(
			                "ArchiveEventDbPersister");
			List<ArchiveEvent> events = CxPersistUtil.readArchiveEventsFromReader(bReader, _cxControl
			                .getXmlPm().getContainer());
			ArchiveEvent obj = null;
			Id id = null;
			BbAttributes bbAtt = null;
			for (Iterator<ArchiveEvent> itr = events.iterator(); itr.hasNext();)
			{
				try
				{
					obj = itr.next();
					bbAtt = obj.getBbAttributes();

					// For whiteboard events, the snapshot is copied and TextArg is rewritten in
					// bbAtt before the event is persisted.
					if (obj.getEventType() == ArchiveEvent.Type.WHITEBOARD)
					{
						processWhiteboardSnapshotFile(bbAtt, caDesc, pe);
					}

					obj.setArchiveId(caDesc.getId());

					// Only a set source user is remapped. If the remap yields an unset id, the
					// event is still persisted with that unset id, and the warning flag is set.
					if (obj.getSourceUserId().isSet())
					{
						obj.setSourceUserId(_cxControl.processDependency(obj.getSourceUserId()));
						if (!obj.getSourceUserId().isSet())
						{
							bGenerateSourceUserWarning = true;
						}
					}

					// The target user is stored in the event's attributes under "TargetUserId". It
					// is remapped the same way, and an unresolved id is still persisted.
					id = bbAtt.getSafeId("TargetUserId");
					if (id.isSet())
					{
						bbAtt.setId("TargetUserId", _cxControl.processDependency(id));
						if (!bbAtt.getSafeId("TargetUserId").isSet())
						{
							bGenerateTargetUserWarning = true;
						}
					}
					aedp.persist(obj, _cxControl.getConnection());
				}
				catch (Exception e)
				{
					_cxControl.logError(e, "collabsessionimmodule.persist.logs.error", e
					                .getLocalizedMessage());
				}
			}

			if (bGenerateSourceUserWarning)
			{
				_cxControl.logWarning("collabsessionimmodule.ownership.events.removed", caDesc.getTitle());
			}

			if (bGenerateTargetUserWarning)
			{
				_cxControl.logWarning("collabsessionimmodule.userref.events.removed", caDesc.getTitle());
			}
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "collabsessionimmodule.incomplete.events", caDesc.getTitle());
		}
	}

	/**
	 * Copies whiteboard snapshot file to its new location. Then adjusts
	 * pointer information in the attributes.
	 */
	private void processWhiteboardSnapshotFile(BbAttributes bbAtt, CollabArchiveDescriptor caDesc,
	                PackageEntry pe) throws CxException
	{
		String txt = bbAtt.getSafeString("TextArg");
		// TextArg is expected to end in "/<name>_<suffix>". Example: "a/b/xyz_5.png" gives
		// strOldname "xyz_5.png". undIdx is 3, counted within that last segment, so the new name
		// is "<descriptor external id>_5.png".
		int slashIdx = txt.lastIndexOf('/');
		int undIdx = (txt.substring(slashIdx + 1)).lastIndexOf('_');

		// With no '/' at all, or no '_' in the last segment, the reference is cleared and the
		// event is persisted with an empty TextArg.
		if (slashIdx == -1 || undIdx == -1)
		{
			_cxControl.logError("collabsessionimmodule.fileref.format", caDesc.getTitle());
			bbAtt.setString("TextArg", "");
			return;
		}
		String strOldname = txt.substring(slashIdx + 1);
		String strNewName = caDesc.getId().toExternalString() + strOldname.substring(undIdx);

		String baseDir = CxUtil.getWebCollabArchiveDir(_cxControl.getCxConfig().getCourseId());
		// TextArg is repointed before the copy is attempted. So it names the new location even if
		// the snapshot is missing or the copy fails.
		bbAtt.setString("TextArg", baseDir + strNewName);

		try
		{
			File baseFile = CxUtil.getBaseCollabArchiveDir(_cxControl.getCxConfig().getCourseId());

			File targetFile = new File(baseFile, strNewName);

			// The snapshot is looked up in the package entry by its old file name; a missing file
			// only produces a warning.
			File snapshotFile = pe.getFile(strOldname);
			if (snapshotFile == null || !snapshotFile.exists())
			{
				String[] sArgs = {strOldname, caDesc.getTitle()};
				_cxControl.logWarning("collabsessionimmodule.file.notlocated", sArgs);
			}
			else
			{
				targetFile.getParentFile().mkdirs();

				FileUtil.copyFile(snapshotFile, targetFile);
			}
		}
		catch (Exception e)
		{
			String[] sArgs = {strOldname, caDesc.getTitle(), e.getLocalizedMessage()};
			_cxControl.logError(e, "collabsessionimmodule.file.copy.error", sArgs);
		}
	}

	private void handleToolTypeId(CollabSession collabSession, BbPersistenceManager bbPm)
	                throws PersistenceException
	{
		// The tool type is compared by its external string, and any unrecognised value falls back
		// to lightweight chat with a warning.
		String toolTypeId = collabSession.getToolTypeId().toExternalString();

		if (!toolTypeId.equals(LIGHTWEIGHT_CHAT_PK) && !toolTypeId.equals(VIRTUAL_CLASSROOM_PK))
		{
			_cxControl.logWarning("collabsessionimmodule.tooltyperef.error", collabSession.getTitle());
			toolTypeId = LIGHTWEIGHT_CHAT_PK;
		}

		collabSession.setToolTypeId(bbPm.generateId(CollabTool.DATA_TYPE, toolTypeId));
	}

	private void handleVcServerId(CollabSession collabSession)
	{
		// Every imported session has its server id cleared, whatever value it had in the package.
		collabSession.setVcServerId(Id.UNSET_ID);

	}
}
