/*
 * Exports one calendar entry into the package. The description text is first passed through the
 * content system's metadata manager. The entry is then added to the package, and its current id is
 * registered against an id built from the new package entry's external identifier. Any failure is
 * logged and null is returned. The log key names the entry's title, or is a generic record key
 * when the object could not be read as an entry.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.base.FormattedText;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.StringUtil;

public class CalendarEntryExModule extends ExModule {

    public CalendarEntryExModule(CxPackage cxPackage, CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    public PackageEntry doExport(Object obj) {
        PackageEntry pe = null;
        CalendarEntry ce = null;

        try {
            ce = (CalendarEntry) obj;
            // The id is read before the entry is added to the package, so the registered reference
            // starts from the entry's id as it was passed in.
            Id oldId = ce.getId();
            try {
                MetadataManager mDataMgr = ContentSystemServiceExFactory
                        .getInstance().getMetadataManager();
                // Only non-empty description text is rewritten, and the original format type is
                // kept. Any exception in this block, including a NullPointerException from a null
                // description, is swallowed, so the entry is still exported with its description
                // unchanged.
                if (StringUtil.notEmpty(ce.getDescription().getText())) {
                    ce.setDescription(new FormattedText(mDataMgr
                            .getMetadataAttributesContent(ce.getDescription()
                                    .getText()), ce.getDescription().getType()));
                }

            } catch (Exception e) {

            }

            pe = _cxPackage.addCalendarEntry(ce);
            Id newId = _cxControl.getXmlPm().generateId(oldId.getDataType(),
                    pe.getExternalIdentifier());
            _cxControl.getContext().registerReference(oldId, newId);
        } catch (Exception e) {

            // ce is still null when obj was null or was not a CalendarEntry, so the record-level
            // key is used.
            if (ce != null) {
                _cxControl.logError(e, "calendarentryexmodule.persist.error",
                        ce.getTitle());
            } else {
                _cxControl.logError(e,
                        "calendarentryexmodule.persist.record.error");
            }
        }

        return pe;
    }
}
