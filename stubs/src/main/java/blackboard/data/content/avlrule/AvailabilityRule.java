// Stand-in for the host's adaptive release rule of a content item: shown when all its criteria hold.
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityRule extends BbObject
{
    public AvailabilityRule()
    {
        setAvailabilityCriteria(new ArrayList<>());
    }

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    @SuppressWarnings("unchecked")
    public List<AvailabilityCriteria> getAvailabilityCriteria() { return (List<AvailabilityCriteria>) _bbAttributes.getObject("AvailabilityCriteria"); }
    public void setAvailabilityCriteria(List<AvailabilityCriteria> value) { _bbAttributes.setObject("AvailabilityCriteria", value); }
}
