// Stand-in for the host's assessment creation settings XML persister: writes the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AssessmentCreationSettingsXmlPersister extends GenericXmlPersister<AssessmentCreationSettings>
{
}
