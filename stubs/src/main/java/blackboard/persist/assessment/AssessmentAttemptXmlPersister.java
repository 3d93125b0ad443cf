// Stand-in for the host's assessment attempt XML persister: writes an attempt's result tree in the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.qti.results.AssessmentResult;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AssessmentAttemptXmlPersister extends GenericXmlPersister<AssessmentResult>
{
}
