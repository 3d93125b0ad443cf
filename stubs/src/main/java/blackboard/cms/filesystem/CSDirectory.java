// Stand-in for the host's content system folder handle.
package blackboard.cms.filesystem;

public class CSDirectory
{
    private final String _path;

    CSDirectory(String path)
    {
        _path = path;
    }

    public String getFullPath()
    {
        return _path;
    }
}
