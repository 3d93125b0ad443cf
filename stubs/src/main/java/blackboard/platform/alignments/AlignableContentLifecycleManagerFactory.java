// Stand-in for the host's alignable content lifecycle manager factory: hands out the plain manager.
package blackboard.platform.alignments;

public class AlignableContentLifecycleManagerFactory
{
    public static AlignableContentLifecycleManager getInstance()
    {
        return new AlignableContentLifecycleManager();
    }
}
