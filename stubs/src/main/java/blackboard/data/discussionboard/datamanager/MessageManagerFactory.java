// Stand-in for the host's message manager factory: hands out the plain message manager.
package blackboard.data.discussionboard.datamanager;

public class MessageManagerFactory
{
    public static MessageManagerEx getMessageManagerExInstance()
    {
        return new MessageManagerEx();
    }
}
