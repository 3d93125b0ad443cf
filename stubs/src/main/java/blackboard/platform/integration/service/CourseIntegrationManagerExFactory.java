// Stand-in for the host's course integration manager factory: one manager per process.
package blackboard.platform.integration.service;

public class CourseIntegrationManagerExFactory
{
    private static final CourseIntegrationManagerEx INSTANCE = new CourseIntegrationManagerEx();

    public static CourseIntegrationManagerEx getInstance()
    {
        return INSTANCE;
    }
}
