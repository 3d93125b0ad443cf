// Stand-in for the host's design template menu loader: reads the stored menu entries of a design template.
package blackboard.persist.navigation;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class DesignTemplateCourseTocDbLoader extends GenericDbLoader<DesignTemplateCourseToc>
{
    public DesignTemplateCourseTocDbLoader()
    {
        super(DesignTemplateCourseToc.class);
    }

    public List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid, Connection con) throws PersistenceException
    {
        return loadWhere("TemplateUid", templateUid, con);
    }
}
