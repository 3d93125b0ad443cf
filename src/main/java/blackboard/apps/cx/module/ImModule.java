package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * Base for modules that read one kind of package entry back into a course; subclasses own doImport
 * and share the file name decoding and link status helpers here.
 */
public abstract class ImModule {

  protected CxPackageProps _cxPackageProps = null;
  protected CxControl _cxControl = null;
  protected Id _courseId = null;

  public ImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
    _cxPackageProps = cxPackageProps;
    _cxControl = cxControl;
    _courseId = courseId;
  }

  public abstract void doImport(PackageEntry pe);

  /**
   * Bb5 names starting with _ are base64 with any extension left plain; other packages go through
   * the standard decoding. The result is always re-encoded for the local file system.
   */
  protected String convertToCurrentEncoding(String strFileName) throws UnsupportedEncodingException {
    if (_cxPackageProps.isBb5Package()) {
      // _ prefix is put on all base64 encoded names
      if (strFileName.startsWith("_")) {

        String strExt = "";

        // get the extension if there is one
        int index = strFileName.lastIndexOf(".");
        // Only the last dot splits the name, so "_abc.tar.gz" keeps ".gz" as the extension and
        // decodes "_abc.tar"; a name with no dot is decoded whole.
        if (index >= 0) {
          strExt = strFileName.substring(index);
          strFileName = strFileName.substring(0, index);
        }

        strFileName = CxUtil.convertBase64ML(strFileName);
        // Reinterprets the decoded string's bytes as UTF-8 before the extension is put back.
        strFileName = new String(strFileName.getBytes(), "UTF-8");
        strFileName += strExt;

      }
    } else {
      strFileName = FileUtil.decodeFileName(strFileName);
    }

    // Both branches end here, so a name is decoded once and encoded once.
    return FileUtil.encodeFileName(strFileName);
  }

  /**
   * Take inbound file names and decode them depending on where they came from.  That is <br>
   * For Bb6 packages, decode the standard file name encoding<br>
   * For Bb5 packages, names prefixed with _ use base64 <br>
   * @param inFileName - The file to convert
   * @return The converted file name
   * @throws UnsupportedEncodingException
   */
  protected String decodeFromLegacy(String inFileName) throws UnsupportedEncodingException {
    String strFileName = inFileName;

    // Bb6 is checked before Bb5; a package reporting neither keeps the name unchanged. Unlike
    // convertToCurrentEncoding, nothing is re-encoded.
    if (_cxPackageProps.isBb6Package()) {
      strFileName = FileUtil.decodeFileName(inFileName);
    } else if (_cxPackageProps.isBb5Package()) {
      // _ prefix is put on all base 64 encoded directories
      if (strFileName.startsWith("_")) {
        String strExt = "";

        // get the extension if there is one
        int index = strFileName.lastIndexOf(".");
        if (index >= 0) {
          strExt = strFileName.substring(index);
          strFileName = strFileName.substring(0, index);
        }

        strFileName = CxUtil.convertBase64ML(strFileName);

        strFileName += strExt;
      }
    }
    //Other packages need no conversion here
    return strFileName;
  }

  /**
   * Add a Private Document associated to this course
   * @param sourceFile - The current location of the file
   * @param targetFile - The target file name to be stored under the folder
   * @throws PersistenceException
   * @throws FileNotFoundException
   */
  protected void addPrivateDocument(File sourceFile, File targetFile) throws PersistenceException, FileNotFoundException {
    //Get the label relative to the courses folder
    String target = LocationUtil.getRelativeLink(_cxControl.getCxConfig().getCourseId(),
        targetFile.getParentFile());

    // An existing file with the same name under the target folder is replaced, not renamed.
    ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(_cxControl.getCxConfig().getCourse(),
        target, targetFile.getName(), new FileInputStream(sourceFile), IDocumentManager.DuplicateFileHandling.Replace, null);
  }

  protected void processCsLinkStatus(CSResultSet csRS, Id importedItemId) {
    if (csRS != null) {
      if (csRS.hasLinkStatusData()) {
        // An invalid imported item Id leaves the parent unset, but the status data is still
        // recorded.
        if (Id.isValid(importedItemId)) {
          csRS.setParentId(importedItemId);
        }
        _cxPackageProps.addCsLinkStatus(csRS);
      }
    }
  }
}
