// Stand-in for the host's assessment creation settings XML loader: reads the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AssessmentCreationSettingsXmlLoader extends GenericXmlLoader<AssessmentCreationSettings>
{
}
