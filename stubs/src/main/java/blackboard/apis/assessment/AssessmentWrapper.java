// Stand-in for the host's assessment API: the description and instructions of a QTI assessment.
package blackboard.apis.assessment;

import blackboard.base.FormattedText;
import blackboard.data.qti.asi.assessment.Assessment;

public class AssessmentWrapper
{
    private final Assessment _assessment;

    private AssessmentWrapper(Assessment assessment)
    {
        _assessment = assessment;
    }

    public static AssessmentWrapper createWrapper(Assessment assessment)
    {
        return new AssessmentWrapper(assessment);
    }

    public FormattedText getDescription() { return _assessment.getBbAttributes().getFormattedText("Description"); }
    public void setDescription(FormattedText value) { _assessment.getBbAttributes().setFormattedText("Description", value); }
    public FormattedText getInstructions() { return _assessment.getBbAttributes().getFormattedText("Instructions"); }
    public void setInstructions(FormattedText value) { _assessment.getBbAttributes().setFormattedText("Instructions", value); }
}
