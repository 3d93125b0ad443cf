// Stand-in for the host's content system file copy handler: here only the kinds of copy it knows.
package blackboard.admin.cxutil;

public class CSFileCopyHandler
{
    public enum Operation
    {
        Import,
        Restore
    }

    private CSFileCopyHandler()
    {
    }
}
