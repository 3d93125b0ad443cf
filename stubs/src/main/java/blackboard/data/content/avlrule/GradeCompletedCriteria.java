// Stand-in for the host's criterion on a grade book item (outcome definition).
package blackboard.data.content.avlrule;

import blackboard.persist.Id;

public class GradeCompletedCriteria extends AvailabilityCriteria
{
    public Id getOutcomeDefinitionId() { return _bbAttributes.getSafeId("OutcomeDefinitionId"); }
    public void setOutcomeDefinitionId(Id value) { _bbAttributes.setId("OutcomeDefinitionId", value); }
}
