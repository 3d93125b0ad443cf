// Stand-in for the host's assessment attempt XML loader: reads an attempt's result tree in the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.qti.results.AssessmentResult;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AssessmentAttemptXmlLoader extends GenericXmlLoader<AssessmentResult>
{
}
