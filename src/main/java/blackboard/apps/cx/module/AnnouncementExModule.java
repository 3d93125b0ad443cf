package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.StringUtil;

/**
 * Export module for announcements: adds each announcement to the package and maps its database Id
 * to the Id of the package entry.
 */
public class AnnouncementExModule extends ExModule {
    public AnnouncementExModule(CxPackage cxPackage, CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    @Override
    public PackageEntry doExport(Object object) {
        PackageEntry entry = null;
        Announcement obj = null;
        try {
            // Export the data
            obj = (Announcement)object;

            // Keep the original Id for the reference mapping
            Id idBefore = obj.getId();

            // Attempt to restore $$$ CS metadata within the text.  This can throw a runtime exception!
            try
            {
                // Get the cs manager
                MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();

                // Reset the body if we had need to process.  If the user didn't save
                // metadata anywhere in there then this should be same thing the VTBE gave
                if(!StringUtil.isEmpty(obj.getBody().getText()))
                {
                    // Only non-empty bodies are rewritten; the text type is kept and only the text
                    // passes through the metadata manager.
                    obj.setBody(new FormattedText(mDataMgr.getMetadataAttributesContent(obj.getBody().getText()),
                               obj.getBody().getType()));
                }
            }
            catch(Exception e1)
            {
                // NOOP!  Catch any CM errors here
            }

            // Add the announcement to the package
            entry = _cxPackage.addAnnouncement(obj);

            // Generate the Id and register it for remapping
            Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(),
                                                        entry.getExternalIdentifier());
            // Later modules resolve references to this announcement through this mapping, so it
            // must follow addAnnouncement, which supplies the external identifier.
            _cxControl.getContext().registerReference(idBefore, extId);
        }
        catch (Exception e) {
            // Failure
            if (obj != null) {
                // Any failure, including a failed cast, is logged rather than thrown, so the
                // caller gets a null entry; the title is used only once the cast has succeeded.
                _cxControl.logError(e, "announcementexmodule.persist.error", obj.getTitle());
            } else {
                _cxControl.logError(e, "announcementexmodule.persist.record.error");
            }
        }

        return entry;
    }
}
