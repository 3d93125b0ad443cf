/*
 * Imports attempt file records. For each record, its attempt id is remapped to the imported
 * attempt, the record is persisted, and its old-to-new id is registered. Its file is then copied
 * from the package into the course's attempt directory. Errors are caught per record and per file,
 * so one failure is logged without stopping the rest. Only a failure before the loop, such as the
 * list cast or the persister lookup, ends the whole entry.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.AttemptFileDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AttemptFileImModule extends ImModule
{
  public AttemptFileImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      List<AttemptFile> list = (List<AttemptFile>)entry.getObj();
      AttemptFileDbPersister persister = getAttemptFileDbPersister();
      for (Iterator<AttemptFile> i = list.iterator(); i.hasNext();)
      {
        AttemptFile attemptFile = i.next();
        // The attempt id must be resolved before persisting, because copyFile builds the target
        // directory from it.
        resolveIdAttributes(attemptFile);
        persistAttemptFile(entry, persister, attemptFile);
      }
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "attemptfileimmodule.assign.persist.record.error");
    }
  }

  private AttemptFileDbPersister getAttemptFileDbPersister() throws PersistenceException
  {
    BbPersistenceManager bbPm = _cxControl.getDbPm();
    return (AttemptFileDbPersister)bbPm.getPersister("AttemptFileDbPersister");
  }

  private void resolveIdAttributes(AttemptFile attemptFile)
  {
    Id newAttemptId = _cxControl.processDependency(attemptFile.getAttemptId());
    attemptFile.setAttemptId(newAttemptId);
  }

  private void persistAttemptFile(PackageEntry entry, AttemptFileDbPersister persister, AttemptFile attemptFile)
  {
    try
    {
      // The package-side id is captured first for two reasons: the file inside the entry is stored
      // under it, and persist may leave a different id on the record.
      Id idBefore = attemptFile.getId();
      persister.persist(attemptFile, _cxControl.getConnection());
      _cxControl.getContext().registerReference(idBefore, attemptFile.getId());
      copyFile(entry, attemptFile, idBefore);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "attemptfileimmodule.persist.record.error");
    }
  }

  private void copyFile(PackageEntry entry, AttemptFile attemptFile, Id idBefore)
  {
    String fileName = attemptFile.getName();

    try
    {
      File baseFile = CxUtil.getBaseAttemptFileDir(_cxControl.getCxConfig().getCourseId(), attemptFile.getAttemptId(),
          attemptFile.getFileType());
      // The target name is encoded, while the source path uses the raw name, which matches the
      // "<old id><separator><name>" layout written at export.
      File targetFile = new File(baseFile, FileUtil.encodeFileName(fileName));
      File sourceFile = entry.getFile(idBefore.toExternalString() + File.separator + fileName);
      sourceFile = FileUtil.findEncodedFileName(sourceFile);
      // A missing file only logs a warning, and the persisted record and its registered reference
      // remain.
      if (sourceFile != null && sourceFile.exists())
      {
        addPrivateDocument(sourceFile, targetFile);
      }
      else
      {
        _cxControl.logWarning("attemptfileimmodule.file.notlocated.pkg.copy.error", fileName);
      }
    }
    catch (Exception e)
    {
      String[] args = { fileName, e.getLocalizedMessage() };
      _cxControl.logError(e, "attemptfileimmodule.file.copy.error", args);
    }
  }
}
