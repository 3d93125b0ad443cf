/*
 * Imports one staff information item from a course package into the database for the course given
 * at construction. doImport first settles the parent folder. It then rewrites content-system links
 * in the biography and copies the item's image into the content system, collecting each outcome in
 * one CSResultSet. Finally it persists the item, puts the original image reference back on the
 * object, records the package id against the persisted id, and hands the result set to
 * processCsLinkStatus. Any failure is logged, not thrown.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResource.CSStatus;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.BbFile;
import blackboard.data.content.StaffInfo;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import com.xythos.webui.BbWebuiURL;

import java.io.File;

/**
 * This class is responsible for persisting Staff information data.
 *
 */
public class StaffInfoImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public StaffInfoImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    public void doImport(PackageEntry entry)
    {
        StaffInfo obj = null;
        try
        {
            // The payload must be a StaffInfo; any other type raises ClassCastException, which the
            // outer catch logs with the record-level message because obj is still null.
            obj = (StaffInfo)entry.getObj();

            // A set parent id is translated through the control's dependency mapping; an unset one
            // goes straight to the course's top-level staff information folder.
            if(obj.getParentId().isSet()) {
                obj.setParentId(_cxControl.processDependency(obj.getParentId()));
            }
            else {
                // default to top-level folder
                obj.setParentId(CxUtil.getStaffInfoTopFolderId(_cxControl, _courseId, true));
            }

            // The mapping can yield an unset id when the original parent has no counterpart, so
            // the item is logged as not located and re-parented to the top-level folder instead of
            // being persisted without a parent.
            if(!obj.getParentId().isSet()) {
                _cxControl.logWarning("staffinfoimmodule.item.notlocated", obj.getTitle());

                obj.setParentId(CxUtil.getStaffInfoTopFolderId(_cxControl, _courseId, true));
            }

            BbPersistenceManager bbPm = _cxControl.getDbPm();
            StaffInfoDbPersister persister =
                (StaffInfoDbPersister)bbPm.getPersister("StaffInfoDbPersister");

            obj.setCourseId(_courseId);

            // Built for every item, so image-copy outcomes and biography link outcomes for this
            // item share one set that is reported at the end.
            CSResultSet resultSet = new CSResultSet(
                                        _courseId,
                                        null,
                                        obj.getTitle(),
                                        "cx.import.copy.link.component.name.contact"
                                    );

            // Biography links are rewritten only when the control allows parsing and the text
            // holds content-system locations; the rewritten text keeps the original formatting
            // type.
            if(_cxControl.getCanParseVtbeForCsLinks()) {
                String vtbText = obj.getBiography().getText();

                if(CSFileArchiver.containsXythosLocations(vtbText)) {
                    //Restore the CS VTBE links in CS Vtbe enabled BB
                    String newObjBody =
                        _cxControl.getContentSystemFileRestorer().parseVTBEText(
                            vtbText,
                            _cxPackageProps.getPackageDirPath(),
                            _cxControl.getCxConfig().getCSDir(),
                            CxConfig.Area.STAFFINFORMATION.toLowerString(),
                            _cxPackageProps.getProcessedXythosIds(),
                            _cxPackageProps.getCourse(),
                            resultSet
                        );

                    obj.setBiography(
                        new FormattedText(newObjBody, obj.getBiography().getType())
                    );
                }
            }

            //Generate the id the package used for this item
            Id idBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier());

            // The original image reference is kept so it can be put back on the object after
            // persisting; tgtBbFile, with its path re-encoded and size kept, is the fallback
            // stored when a content-system step gives no usable value.
            BbFile origBbFile = obj.getImageFile();
            BbFile tgtBbFile = new BbFile(convertToCurrentEncoding(origBbFile.getPath()), origBbFile.getSize());

            //Set staffpic in parent container
            BbFile file = obj.getImageFile();
            if(CxUtil.isValidBbFile(file))
            {
                CSStatus status = null;
                String xythosId = null;
                String fileName = null;

                try {
                    // The target path is resolved under the staff information directory for this
                    // item, then the file name is re-encoded and rejoined with its parent
                    // directory; fileName is also the name recorded in the result set.
                    File baseFile = CxUtil.getBaseStaffInfoDir(_cxControl.getCxConfig().getCourseId(), obj.getId());
                    File targetFile = new File(baseFile, file.getPath());
                    baseFile = targetFile.getParentFile();
                    fileName = convertToCurrentEncoding(FileUtil.getFileName(targetFile.getAbsolutePath()));
                    targetFile = new File(baseFile, fileName);

                    // Three cases follow: the file ships in the package and is saved to the
                    // content system, the path contains "/xid-" and the existing content-system
                    // file is copied, or else it is logged as missing with FileNotFound status.
                    File sourceFile = entry.getFile(file.getPath());
                    if(sourceFile != null && sourceFile.exists()) {
                        //Set as Xythos link - Store file in CS and return xythos url
                        String xythosIdUrl =
                            _cxControl.getContentSystemFileRestorer().saveFileToContentSystem(
                                _cxControl.getCxConfig().getCSDir(),
                                null,
                                sourceFile,
                                null,
                                _cxPackageProps.getProcessedXythosIds(),
                                _cxPackageProps.getCourse(),
                                true
                            );
                        status = CSStatus.Succeeded;
                        xythosId = new BbWebuiURL(xythosIdUrl).getXythosId();
                        // An empty URL leaves the image pointing at the re-encoded package path
                        // instead of a content-system location.
                        if(StringUtil.notEmpty(xythosIdUrl)) {
                            obj.setImageFile(new BbFile(xythosIdUrl));
                        }
                        else {
                            obj.setImageFile(tgtBbFile);
                        }
                    }
                    else if(file.getPath().contains("/xid-"))
                    {
                        //Set as Xythos link - but use CS to copy the file
                        String filePath = file.getPath();
                        // copyCSFile returns null when no content-system directory is configured,
                        // which also falls back to tgtBbFile.
                        String newxythosID = copyCSFile(filePath, fileName, resultSet);
                        if(StringUtil.notEmpty(newxythosID)) {
                            obj.setImageFile(new BbFile(newxythosID));
                        }
                        else {
                            obj.setImageFile(tgtBbFile);
                        }
                    }
                    else
                    {
                        String[] args = new String[]{ file.getPath(), obj.getTitle() };
                        _cxControl.logWarning("staffinfoimmodule.file.notlocated", args);

                        status = CSStatus.FileNotFound;
                    }
                }
                catch (Exception e) {
                    // A copy failure is logged with path, title and message and recorded as
                    // OtherException, but the item is still persisted below.
                    String[] args = new String[]{ file.getPath(), obj.getTitle(), e.getLocalizedMessage() };
                    _cxControl.logError(e, "staffinfoimmodule.copy.error", args);

                    status = CSStatus.OtherException;
                }
                // status stays null only in the "/xid-" branch, so that branch adds no resource
                // here; its result set is handed to the restore call instead.
                if (null != status) {
                    resultSet.addCSResource(xythosId, fileName, status);
                }
            }

            // obj.getId() read after this call is the id registered against idBefore and passed on
            // with the link results.
            persister.persist(obj, _cxControl.getConnection());

            //Staff Info file not on a Path so restore the original one
            obj.setImageFile(origBbFile);

            // Records, in the shared context, the pair made of the id generated from the package
            // identifier and the id the item now has.
            _cxControl.getContext().registerReference(idBefore, obj.getId());

            processCsLinkStatus(resultSet, obj.getId());
        }
        catch (Exception e)
        {
            // obj is null only when reading or casting the payload failed, so there is no title to
            // report.
            if(obj != null) {
                _cxControl.logError(e, "staffinfoimmodule.persist.error",
                                    CxUtil.getStaffInfoTitle(obj));
            }
            else {
                _cxControl.logError(e, "staffinfoimmodule.persist.arecord.error");
            }
        }
    }

    /**
     * @param oldXythosID
     * @param fileName
     * @param resultSet
     * @throws Exception
     */
    private String copyCSFile(String oldXythosID, String fileName, CSResultSet resultSet) throws Exception
    {
        // Restores the file named by the package path onto the content system under fileName, only
        // when a content-system directory is configured; otherwise the result is null.
        String newxythosID = null;
        if(StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir())) {
            newxythosID =
             _cxControl.getContentSystemFileRestorer().restoreFileonCS(
                 oldXythosID,
                 _cxPackageProps.getPackageDirPath(),
                 _cxControl.getCxConfig().getCSDir(),
                 null,
                 _cxPackageProps.getProcessedXythosIds(),
                 _cxPackageProps.getCourse(),
                 true,
                 null,
                 fileName,
                 resultSet
             );
        }
        return newxythosID;
    }

}
