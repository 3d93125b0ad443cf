// Stand-in for the host's gradebook XML persister: writes a gradebook, with or without user data and grade
// history, in the stand-in XML format.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.impl.xml.GenericXmlPersister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GradebookXmlPersister extends GenericXmlPersister<Gradebook>
{
    public void init(BbPersistenceManager pm, String appVersion)
    {
        setPersistenceManager(pm);
    }

    public Element persist(Gradebook gradebook, Document doc, boolean includeUserData, boolean includeHistory)
    {
        Gradebook written = new Gradebook();
        written.getBbAttributes().getValues().putAll(gradebook.getBbAttributes().getValues());
        written.retainUserData(includeUserData, includeHistory);
        return persist(written, doc);
    }
}
