package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.announcement.Announcement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;

/**
 * Import module for announcements: persists each package announcement into the target course after
 * the announcements it already has.
 */
public class AnnouncementImModule extends ImModule {
    private final boolean _bProvidedExplanation = false;
    
    // Imported announcements are placed after the ones already in the course
    private int _maxInitOrderNum = 0; //at start
    /**
     * Next free position for announcements with no position of their own; increased before each
     * use.
     */
    private int _maxOrderNum = 0; //for announcements without a position
    
    public AnnouncementImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
        super(cxPackageProps, cxControl, courseId);
        setMaxInitOrderNum(courseId);
    }
    
    // Get the initial count of the course's announcements
    private void setMaxInitOrderNum(Id courseId) {
    	try {
			// If loading fails, both counters stay 0 and imported positions start from the package
			// values.
			_maxInitOrderNum =  AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, false).size();
			_maxOrderNum = _maxInitOrderNum;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * A position of -1 means none was given and takes the next free slot; any other position is
     * shifted by the starting count. With 3 existing announcements, position 2 becomes 5 and -1
     * becomes 4, then 5. The two rules can yield the same position.
     */
    private int getMaxOrderNum(int orderNum) {
    	return (orderNum == -1 ? 
    			++_maxOrderNum 
    			: _maxInitOrderNum + orderNum);
    }

    @Override
    public void doImport(PackageEntry entry) {
        Announcement obj = null;
        try {
            // Get the control file object
            obj = (Announcement)entry.getObj();

            // Filter the handler strings if needed
            _cxControl.truncateStrings(obj, CxFieldTruncator.Type.Announcements);

            BbPersistenceManager bbPm = _cxControl.getDbPm();

            // Check the creator.
            obj.setCreatorUserId(_cxControl.processDependency(obj.getCreatorUserId()));
            // An unresolved creator falls back to the administrator so the announcement still gets
            // an owner, with a warning.
            if (!obj.getCreatorUserId().isSet()) {
                obj.setCreatorUserId(CxUtil.lookupAdministratorId(_cxControl));
                _cxControl.logWarning("announcementimmodule.ownership.notlocated", obj.getTitle());
            }

            // Get the persistor
            AnnouncementDbPersister persister =
                (AnnouncementDbPersister)bbPm.getPersister("AnnouncementDbPersister");

            // We have to finish initializing the object before persisting
            obj.setCourseId(_courseId);
            obj.setType(Announcement.Type.COURSE);
           // Must come after setCourseId so the position reflects this course's starting count.
           obj.setPosition(getMaxOrderNum(obj.getPosition()));
            
            // Remove Bb5 assessment links
            if (_cxPackageProps.isBb5Package()) {
                // Runs before link parsing, so a body replaced here has no links left to parse.
                massageBb5Announcement(obj);
            }

            // get VTBE announcement and process any CS links
            CSResultSet resultSet = null;
            if (_cxControl.getCanParseVtbeForCsLinks()) {
                String vtbText = obj.getBody().getText();
                // A CSResultSet is built only when the body holds locations; otherwise resultSet
                // stays null when passed to processCsLinkStatus.
                if (CSFileArchiver.containsXythosLocations(vtbText)) {
                    resultSet = new CSResultSet(_courseId, null, obj.getTitle(),
                            "cx.import.copy.link.component.name.announcement");
                    String newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText,
                            _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(),
							CxConfig.Area.ANNOUNCEMENT.toLowerString(),
                            _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), resultSet);
                    obj.setBody(new FormattedText(newObjBody, obj.getBody().getType()));
                }
            }
            
            // The old Id is derived from the package's external identifier, matching the Id the
            // export side registered.
            Id idBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(),
                    entry.getExternalIdentifier());
			// persistSimple assigns the new Id on obj, so registerReference and
			// processCsLinkStatus must come after it.
			persister.persistSimple(obj, _cxControl.getConnection());

            // Register the reference after persisting, once the new Id is known
            _cxControl.getContext().registerReference(idBefore, obj.getId());
            
            processCsLinkStatus(resultSet, obj.getId());
        }
        catch (Exception e) {
            // Failure
            if (obj != null) {
                // Errors are logged per announcement so the rest of the import continues.
                _cxControl.logError(e, "announcementimmodule.persist.error", obj.getTitle());
            } else {
                _cxControl.logError(e, "announcementimmodule.persist.record.error");
            }
        }
    }

 
    /**
     * AnnouncementImModule.massageBb5Announcement
     *
     * Invoked prior to persisting the announcement.  Used for Bb5 legacy code.
     *
     * @param obj Announcement
     */
    private void massageBb5Announcement(Announcement obj)
    {
        // Do asm replacement in body
        if (CxUtil.containsBb5AsmtLink(obj.getBody().getText())) {
            // When any assessment link is found, the whole body is replaced by the localized
            // notice, not just the link.
            String strReplaceText = CxUtil.getBundle().getString("announcementimmodule.asmtlink.removed");

            // Burn them in place
            obj.setBody(new FormattedText(strReplaceText, obj.getBody().getType()));

            // We still need to log because they brought over a link they were hoping stuck
            _cxControl.logWarning("announcementimmodule.asmtlink.removed.long", obj.getTitle());
        }
    }
}
