/*
 * Imports one calendar entry from a package into the target course. The creator id is remapped
 * through the control's dependency handling, with the administrator as the fallback owner. The
 * entry is then bound to the course, content-system links in its description are rewritten when
 * the control allows it, its fields are truncated, and it is persisted. Afterwards an id built
 * from the package entry's external identifier is registered against the persisted entry's id, and
 * the link results go to processCsLinkStatus. Errors are logged rather than thrown.
 */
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
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.calendar.CalendarEntryDbPersister;

public class CalendarEntryImModule extends ImModule {

    public CalendarEntryImModule(CxPackageProps cxPackageProps,
            CxControl cxControl, Id courseId) {
        super(cxPackageProps, cxControl, courseId);
    }

    public void doImport(PackageEntry pe) {
        CalendarEntry ce = null;

        try {
            ce = (CalendarEntry) pe.getObj();

            BbPersistenceManager bbPm = _cxControl.getDbPm();

            ce.setCreatorUserId(_cxControl.processDependency(ce
                    .getCreatorUserId()));

            // When the creator cannot be resolved, processDependency yields an unset id. Ownership
            // then passes to the administrator and a warning names the entry.
            if (!ce.getCreatorUserId().isSet()) {
                ce.setCreatorUserId(CxUtil.lookupAdministratorId(_cxControl));
                _cxControl.logWarning(
                        "calendarentryimmodule.ownership.notlocated", ce
                                .getTitle());
            }

            CalendarEntryDbPersister cep = (CalendarEntryDbPersister) bbPm
                    .getPersister("CalendarEntryDbPersister");
            ce.setCourseId(_courseId);

            CSResultSet rs = null;
            if (_cxControl.getCanParseVtbeForCsLinks()) {
                String txt = ce.getDescription().getText();
                // Quickly determine whether parsing the VTBE is necessary
                if (CSFileArchiver.containsXythosLocations(txt)) {
                    // The result set gathers the outcome of the link rewrite under this entry's
                    // title. It is passed to parseVTBEText together with the package directory,
                    // the content-system directory, the calendar area name, the already-processed
                    // ids and the course.
                    rs = new CSResultSet(_courseId, null, ce.getTitle(),"cx.import.copy.link.component.name.calendar.entry");
                    txt = _cxControl.getContentSystemFileRestorer()
                            .parseVTBEText(txt,_cxPackageProps.getPackageDirPath(),
                                _cxControl.getCxConfig().getCSDir(),
                                CxConfig.Area.CALENDAR.toLowerString(),
                                _cxPackageProps.getProcessedXythosIds(),
                                _cxPackageProps.getCourse(),rs);
                    // The rewritten text replaces the description but keeps its original format
                    // type.
                    ce.setDescription(new FormattedText(txt, ce
                            .getDescription().getType()));
                }
            }

                _cxControl.truncateStrings(ce, CxFieldTruncator.Type.CalendarEntry);
            Id oldId = _cxControl.getXmlPm().generateId(
                    ce.getId().getDataType(), pe.getExternalIdentifier());
            cep.persist(ce, _cxControl.getConnection());
            _cxControl.getContext().registerReference(oldId, ce.getId());
            processCsLinkStatus(rs, ce.getId());
        } catch (Exception e) {

            if (ce != null) {
                _cxControl.logError(e, "calendarentryimmodule.persist.error",
                        ce.getTitle());
            } else {
                _cxControl.logError(e,
                        "calendarentryimmodule.persist.record.error");
            }
        }

    }

}
