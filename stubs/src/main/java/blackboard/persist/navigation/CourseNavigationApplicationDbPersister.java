// Stand-in for the host's course application setting persister over the stand-in store.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.impl.GenericDbPersister;

public class CourseNavigationApplicationDbPersister extends GenericDbPersister<CourseNavigationApplication>
{
    public CourseNavigationApplicationDbPersister()
    {
        super(CourseNavigationApplication.class);
    }
}
