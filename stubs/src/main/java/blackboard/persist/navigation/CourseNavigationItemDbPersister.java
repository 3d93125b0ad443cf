// Stand-in for the host's course navigation setting persister over the stand-in store.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.impl.GenericDbPersister;

public class CourseNavigationItemDbPersister extends GenericDbPersister<CourseNavigationItem>
{
    public CourseNavigationItemDbPersister()
    {
        super(CourseNavigationItem.class);
    }
}
