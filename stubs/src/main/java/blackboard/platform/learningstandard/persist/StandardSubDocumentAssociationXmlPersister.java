// Stand-in for the host's standard sub-document association XML persister: writes the batch uids of the
// course's associated sub-documents, one BatchUid element each (an empty root when there are none).
package blackboard.platform.learningstandard.persist;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.learningstandard.LearningStandardManagerExFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StandardSubDocumentAssociationXmlPersister implements Persister
{
    public Element persist(Course course, Document doc) throws PersistenceException
    {
        Element root = doc.createElement("LIST");
        for (String batchUid : LearningStandardManagerExFactory.getInstance().loadAssociatedBatchUids(course.getId()))
        {
            Element child = doc.createElement("BatchUid");
            child.setTextContent(batchUid);
            root.appendChild(child);
        }
        return root;
    }
}
