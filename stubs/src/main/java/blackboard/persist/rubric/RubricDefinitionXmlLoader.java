// Stand-in for the host's rubric definition XML loader: reads the definitions written by the XML persister.
package blackboard.persist.rubric;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.GenericXmlLoader;
import blackboard.platform.rubric.common.RubricDefinition;

import java.io.InputStream;
import java.util.List;

public class RubricDefinitionXmlLoader extends GenericXmlLoader<RubricDefinition>
{
    public List<RubricDefinition> loadAll(InputStream in) throws PersistenceException
    {
        return loadList(in);
    }
}
