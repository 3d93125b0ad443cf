// Stand-in for the host's rubric definition manager: creates a definition's rubric in the stand-in store as a new
// rubric, giving it a new id.
package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.rubric.common.RubricDefinition;

public class RubricDefinitionManager
{
    private static final RubricDefinitionManager INSTANCE = new RubricDefinitionManager();
    private static final DbObjectMap MAP = new DbObjectMap(Rubric.class);

    public static RubricDefinitionManager getInstance()
    {
        return INSTANCE;
    }

    public void createRubric(RubricDefinition definition) throws PersistenceException
    {
        Rubric rubric = definition.getRubric();
        rubric.setId(Id.UNSET_ID);
        DbStore.persist(MAP, rubric, null);
    }
}
