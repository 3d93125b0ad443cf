// Stand-in for the host's learning standard manager factory: hands out the plain manager.
package blackboard.platform.learningstandard;

public class LearningStandardManagerExFactory
{
    public static LearningStandardManagerEx getInstance()
    {
        return new LearningStandardManagerEx();
    }
}
