// Stand-in for the host's file of a group attempt: name, kind and attempt in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupAttemptFile extends BbObject
{
    public String getName() { return _bbAttributes.getString("Name"); }
    public AttemptFileType getFileType() { return (AttemptFileType) _bbAttributes.getObject("FileType"); }
    public Id getGroupAttemptId() { return _bbAttributes.getSafeId("GroupAttemptId"); }
    public void setGroupAttemptId(Id value) { _bbAttributes.setId("GroupAttemptId", value); }
}
