// Stand-in for the host's file registry entry: a key/value row of a content file.
package blackboard.data.registry;

import blackboard.persist.Id;

public class FileRegistryEntry extends RegistryEntry
{
    public Id getFileId() { return _bbAttributes.getSafeId("FileId"); }
    public void setFileId(Id value) { _bbAttributes.setId("FileId", value); }
}
