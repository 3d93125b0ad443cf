// Stand-in for the host's mail manager: makes new messages.
package blackboard.platform.email;

public class BbMailManager
{
    BbMailManager()
    {
    }

    public BbMail createMessage()
    {
        return new BbMail();
    }
}
