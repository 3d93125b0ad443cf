// Stand-in for the host's child file of a content file (a file unpacked from it), by ParentId.
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ChildFile extends BbObject
{
    public String getName() { return _bbAttributes.getString("Name"); }
    public Id getParentId() { return _bbAttributes.getSafeId("ParentId"); }
    public void setParentId(Id value) { _bbAttributes.setId("ParentId", value); }
}
