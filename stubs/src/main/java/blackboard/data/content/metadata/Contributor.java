// Stand-in for the host's metadata contributor (by MetadataId); its values stay in the attribute map as read.
package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Contributor extends BbObject
{
    public Id getMetadataId() { return _bbAttributes.getSafeId("MetadataId"); }
    public void setMetadataId(Id value) { _bbAttributes.setId("MetadataId", value); }
}
