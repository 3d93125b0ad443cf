// Stand-in for the host's component export contract, implemented by the project.
package blackboard.platform.cx.component;

import blackboard.persist.Id;

public interface ExportControl
{
    Id lookupIdMapping(Id oldId);

    void registerIdMapping(Id oldId, Id newId);

    Id getSourceCourseId();

    boolean isArchive();

    GenericPackageEntry createNewEntry(String title);

    CxComponentLogger getLogger();

    String getTmpCsExportPath();
}
