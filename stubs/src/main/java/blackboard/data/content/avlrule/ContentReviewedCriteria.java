// Stand-in for the host's criterion "another content item was reviewed".
package blackboard.data.content.avlrule;

import blackboard.persist.Id;

public class ContentReviewedCriteria extends AvailabilityCriteria
{
    public Id getReviewedContentId() { return _bbAttributes.getSafeId("ReviewedContentId"); }
    public void setReviewedContentId(Id value) { _bbAttributes.setId("ReviewedContentId", value); }
}
