// Stand-in for the host's group assignment manager factory: one manager per process.
package blackboard.platform.coursecontent;

public class GroupAssignmentManagerFactory
{
    private static final GroupAssignmentManager INSTANCE = new GroupAssignmentManager();

    public static GroupAssignmentManager getInstance()
    {
        return INSTANCE;
    }
}
