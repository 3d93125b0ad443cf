package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AttemptFileExModule extends ExModule 
{

  public AttemptFileExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Export content
   */
  @Override
  public PackageEntry doExport(Object object)
  {
    return doExport((List<AttemptFile>)object);
  }

  public PackageEntry doExport(List<AttemptFile> attemptFiles)
  {
    try
    {
      // Records are added before files are copied so the entry exists to receive them. An
      // exception in either step makes the method return null.
      PackageEntry entry = _cxPackage.addAttemptFiles(attemptFiles);
      copyFiles(attemptFiles, entry);
      return entry;
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "attemptfileimmodule.persist.record.error");
      return null;
    }
  }

  private void copyFiles(List<AttemptFile> attemptFiles, PackageEntry entry)
  {
    for (Iterator<AttemptFile> needsCopy = attemptFiles.iterator(); needsCopy.hasNext();)
    {
      AttemptFile attemptFile = needsCopy.next();
      String fileName = attemptFile.getName();
      try
      {
        // find attempt file location
        File baseFile = CxUtil.getBaseAttemptFileDir(_cxControl.getCxConfig().getCourseId(), attemptFile.getAttemptId(),
            attemptFile.getFileType());
        // copy file to package zip from predetermined location
        File sourceFile = new File(baseFile, fileName);
        // findEncodedFileName may replace sourceFile, so the fallback below is given a path
        // rebuilt from the raw name instead.
        sourceFile = FileUtil.findEncodedFileName(sourceFile);
        if (FileUtil.exists(sourceFile))
        {
          entry.addFile(attemptFile.getId().toExternalString() + File.separator + fileName, sourceFile);
        }
        else
        {
          // then try the PrivateDocument location
          if (!addPrivateDocument(entry, attemptFile, new File(baseFile, fileName)))
          {
            // This is reached only when neither location yields the file. The record itself stays
            // exported either way.
            _cxControl.logWarning("attemptfileimmodule.file.notlocated.copy.error", fileName);
          }
        }
      }
      catch (Exception e)
      {
        String[] args = { fileName, e.getLocalizedMessage() };
        _cxControl.logError(e, "attemptfileimmodule.file.copy.error", args);
      }
    }
  }

}
