// Stand-in for the host's gradebook XML loader: reads a gradebook in the stand-in XML format, dropping its user
// data unless asked for it.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.GenericXmlLoader;

import java.io.InputStream;

public class GradebookXmlLoader extends GenericXmlLoader<Gradebook>
{
    public void init(BbPersistenceManager pm, String appVersion)
    {
        setPersistenceManager(pm);
    }

    public Gradebook load(InputStream in, boolean includeUserData) throws PersistenceException
    {
        Gradebook gradebook = load(in);
        gradebook.retainUserData(includeUserData, true);
        return gradebook;
    }
}
