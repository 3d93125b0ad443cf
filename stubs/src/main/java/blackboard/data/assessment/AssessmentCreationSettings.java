// Stand-in for the host's assessment creation settings bean: the settings of one QTI assessment, in the attribute map.
package blackboard.data.assessment;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class AssessmentCreationSettings extends BbObject
{
    public Id getQtiAssessmentId() { return _bbAttributes.getSafeId("QtiAssessmentId"); }
    public void setQtiAssessmentId(Id value) { _bbAttributes.setId("QtiAssessmentId", value); }
}
