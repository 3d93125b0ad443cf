// Stand-in for the host's course-to-integration links over the stand-in store.
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.platform.integration.CourseLmsIntegration;

import java.util.List;

public class CourseLmsIntegrationDAO extends GenericDbLoader<CourseLmsIntegration>
{
    private static final CourseLmsIntegrationDAO INSTANCE = new CourseLmsIntegrationDAO();

    private CourseLmsIntegrationDAO()
    {
        super(CourseLmsIntegration.class);
    }

    public static CourseLmsIntegrationDAO get()
    {
        return INSTANCE;
    }

    public List<CourseLmsIntegration> loadByIntegrationId(Id integrationId) throws PersistenceException
    {
        return loadWhere("LmsIntegrationId", integrationId, null);
    }
}
