// Stand-in for the host's course rubric association XML persister: writes the list, in the stand-in XML format,
// as the document's root.
package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.impl.xml.GenericXmlPersister;
import org.w3c.dom.Document;

import java.util.List;

public class CourseRubricAssociationXmlPersister extends GenericXmlPersister<CourseRubricAssociation>
{
    public static final class Default
    {
        public static CourseRubricAssociationXmlPersister getInstance()
        {
            return new CourseRubricAssociationXmlPersister();
        }
    }

    public void persist(List<CourseRubricAssociation> associations, Document doc)
    {
        doc.appendChild(persistList(associations, doc));
    }
}
