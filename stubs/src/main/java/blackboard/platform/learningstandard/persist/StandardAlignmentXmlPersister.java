// Stand-in for the host's standard alignment XML persister: writes the course's alignable content items, each
// with its stored alignments; null when the course has none (nothing to write).
package blackboard.platform.learningstandard.persist;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.xml.XmlPersistenceBase;
import blackboard.platform.align.Alignment;
import blackboard.platform.align.impl.AlignableContentDAO;
import blackboard.platform.align.impl.ContentAlignmentDAO;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class StandardAlignmentXmlPersister extends XmlPersistenceBase implements Persister
{
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Element persist(Course course, Document doc) throws PersistenceException
    {
        List<AlignableContentWithAlignments> contents = AlignableContentDAO.getInstance().loadByCourseId(course.getId());
        if (contents.isEmpty())
        {
            return null;
        }
        Element root = doc.createElement("LIST");
        for (AlignableContentWithAlignments content : contents)
        {
            List<Alignment> alignments = ContentAlignmentDAO.getInstance().loadByAlignableContentId(content.getId());
            content.setAllAlignmentsToRestore((List) new ArrayList<>(alignments));
            root.appendChild(getCodec().encodeBean(doc, content));
        }
        return root;
    }
}
