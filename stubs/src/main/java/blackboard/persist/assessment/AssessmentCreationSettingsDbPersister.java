// Stand-in for the host's assessment creation settings persister over the stand-in store.
package blackboard.persist.assessment;

import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.persist.impl.GenericDbPersister;

public class AssessmentCreationSettingsDbPersister extends GenericDbPersister<AssessmentCreationSettings>
{
    public AssessmentCreationSettingsDbPersister()
    {
        super(AssessmentCreationSettings.class);
    }
}
