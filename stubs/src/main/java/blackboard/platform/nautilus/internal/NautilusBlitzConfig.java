// Stand-in for the host's discovery notification request: which course changed, what, where and why.
package blackboard.platform.nautilus.internal;

public class NautilusBlitzConfig
{
    private final String _courseId;
    private final String _dataType;
    private final String _hostName;
    private final String _sourceName;
    private final boolean _commandLine;

    public NautilusBlitzConfig(String courseId, String dataType, String hostName, String sourceName, boolean commandLine)
    {
        _courseId = courseId;
        _dataType = dataType;
        _hostName = hostName;
        _sourceName = sourceName;
        _commandLine = commandLine;
    }

    @Override
    public String toString()
    {
        return "course " + _courseId + ", data " + _dataType + ", host " + _hostName + ", source " + _sourceName
                + (_commandLine ? ", from the command line" : "");
    }
}
