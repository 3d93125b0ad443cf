// Stand-in for the host's gradebook XML persister: writes a gradebook, with or without user data and grade
// history, in the stand-in XML format, registering each column's id with its package id for the modules after it.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.persist.impl.xml.GenericXmlPersister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GradebookXmlPersister extends GenericXmlPersister<Gradebook>
{
    private BbPersistenceManager _pm;

    public void init(BbPersistenceManager pm, String appVersion)
    {
        setPersistenceManager(pm);
        _pm = pm;
    }

    public Element persist(Gradebook gradebook, Document doc, boolean includeUserData, boolean includeHistory)
            throws PersistenceException
    {
        Gradebook written = new Gradebook();
        written.getBbAttributes().getValues().putAll(gradebook.getBbAttributes().getValues());
        written.retainUserData(includeUserData, includeHistory);
        for (GradableItem item : gradebook.getGradableItems())
        {
            _pm.getContext().registerReference(item.getId(), _pm.generateId(GradableItem.DATA_TYPE, item.getId().toExternalString()));
        }
        return persist(written, doc);
    }
}
