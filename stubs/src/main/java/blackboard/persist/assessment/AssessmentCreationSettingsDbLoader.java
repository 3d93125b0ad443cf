// Stand-in for the host's assessment creation settings loader over the stand-in store.
package blackboard.persist.assessment;

import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

public class AssessmentCreationSettingsDbLoader extends GenericDbLoader<AssessmentCreationSettings>
{
    public AssessmentCreationSettingsDbLoader()
    {
        super(AssessmentCreationSettings.class);
    }

    public AssessmentCreationSettings loadByQtiAssessmentId(Id qtiAssessmentId) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("QtiAssessmentId", qtiAssessmentId, null);
    }
}
