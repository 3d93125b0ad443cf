// Stand-in for the host's module page XML loader: load(in) reads the whole list of pages.
package blackboard.platform.modulepage.integration;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.GenericXmlLoader;

import java.io.InputStream;
import java.util.List;

public class CourseModulePageXmlLoader implements Loader
{
    private final GenericXmlLoader<CourseModulePage> _pages = new GenericXmlLoader<>() { };

    public void init(BbPersistenceManager pm, String appVersion)
    {
        _pages.setPersistenceManager(pm);
    }

    public List<CourseModulePage> load(InputStream in) throws PersistenceException
    {
        return _pages.loadList(in);
    }
}
