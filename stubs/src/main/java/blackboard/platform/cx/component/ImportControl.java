// Stand-in for the host's component import contract, implemented by the project.
package blackboard.platform.cx.component;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public interface ImportControl
{
    Id getDestinationCourseId();

    boolean isRestore();

    Id lookupIdMapping(Id oldId);

    void registerIdMapping(Id oldId, Id newId);

    String parseVTBETextAndImportCSFiles(String vtbeText, String relativePath);

    CxComponentLogger getLogger();

    Id generateId(DataType dataType, String key);
}
