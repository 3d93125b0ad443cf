package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.xythos.XythosFileSystemUtil;
import blackboard.data.BbFile;
import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Used to export Staff Information from the course into the package
 */
public class StaffInfoExModule extends ExModule {

  /**
   * Staff info is not a top level resource; callers must set this entry before each doExport.
   */
  private PackageEntry _parentEntry = null;

  /**
   * Constructs a new Staff Information Export Module
   * @param pkgMgr - The package into which to export the staff information
   * @param cxControl - The Export utility
   */
  public StaffInfoExModule(CxPackage pkgMgr, CxControl cxControl) {
    super(pkgMgr,cxControl);
  }

  /**
   * Sets the current parent for this staff information object
   * this is passed in as we do not export staff information like other resources
   * @param entry - The package entry responsible for this staff information
   */
  public void setCurrentParentEntry(PackageEntry entry) {
    _parentEntry = entry;
  }

  /**
   * Populates the staff information XML and creates a copy of any attached image file
   * @param o - The staff information object to persist to the content package
   * @return The package entry
   */
  public PackageEntry doExport(Object o) {
    PackageEntry pe = null;
    StaffInfo staffInfo = null;

    try {
      staffInfo = (StaffInfo) o;
      // Metadata failure keeps the original biography text and export continues.
      try {
        MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();

        if (StringUtil.notEmpty(staffInfo.getBiography().getText())) {
          staffInfo.setBiography(new FormattedText(mDataMgr.getMetadataAttributesContent(staffInfo.getBiography().getText()), staffInfo.getBiography().getType()));
        }

    } catch (Exception e) {
    // ignored, the staff information can still be exported if the metadata processing fails
    }
      Id xythosId = staffInfo.getId();
      // The package external identifier is registered as the staff info's new Id, as for other non
      // file entries.
      pe = _cxPackage.addStaffInformation(_parentEntry, staffInfo);
      //this entry isn't a file so we add it to the reference context
      Id newId = _cxControl.getXmlPm().generateId(xythosId.getDataType(), pe.getExternalIdentifier());
      _cxControl.getContext().registerReference(xythosId, newId);

      BbFile imgFile = staffInfo.getImageFile();
      if(CxUtil.isValidBbFile(imgFile)) {
        try {
          File base = CxUtil.getBaseStaffInfoDir(_cxControl.getCxConfig().getCourseId(), staffInfo.getId());
          File imgSrc = new File(base, imgFile.getPath());
          // Finds the file under its encoded name when the plain name is not on disk.
          imgSrc = FileUtil.findEncodedFileName(imgSrc);

          // A missing local file is only a warning when the path also does not exist in the Xythos
          // file system; otherwise nothing is logged.
          if(FileUtil.exists(imgSrc))
            pe.addFile(imgFile.getPath(),imgSrc);
          else if(!XythosFileSystemUtil.doesFileSystemEntryExists(imgFile.getPath()))
            _cxControl.logWarning("staffinfoexmodule.file.notlocated", imgFile.getPath());
        } catch(Exception e) {
          // Image copy errors are logged but still return the entry.
          String[] replace = {imgFile.getPath(), e.getLocalizedMessage()};
          _cxControl.logError(e,"staffinfoexmodule.copy.img.error", replace);
        }
      }
    } catch(Exception exc) {
      if(staffInfo != null) {
        _cxControl.logError(exc,"staffinfoexmodule.persist.error", CxUtil.getStaffInfoTitle(staffInfo));
      } else {
        _cxControl.logError(exc, "staffinfoexmodule.persist.arecord.error");
      }
    }

    return pe;
  }

}
