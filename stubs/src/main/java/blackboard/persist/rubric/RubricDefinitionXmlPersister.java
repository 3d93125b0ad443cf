// Stand-in for the host's rubric definition XML persister: writes each rubric's definition, in the stand-in XML
// format, under one root of the document.
package blackboard.persist.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.impl.xml.GenericXmlPersister;
import blackboard.platform.rubric.common.RubricDefinition;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

public class RubricDefinitionXmlPersister extends GenericXmlPersister<RubricDefinition>
{
    public static final class Default
    {
        public static RubricDefinitionXmlPersister getInstance()
        {
            return new RubricDefinitionXmlPersister();
        }
    }

    public void persistLearnRubrics(List<Rubric> rubrics, Document doc)
    {
        List<RubricDefinition> definitions = new ArrayList<>();
        for (Rubric rubric : rubrics)
        {
            definitions.add(new RubricDefinition(rubric));
        }
        doc.appendChild(persistList(definitions, doc));
    }
}
