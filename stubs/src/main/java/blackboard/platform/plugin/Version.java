// Stand-in for the host's release version: up to four dot-separated numbers, compared part by part.
package blackboard.platform.plugin;

import java.util.Arrays;

public class Version
{
    private final int[] _parts;

    public Version(int major, int minor, int patch, int build)
    {
        _parts = new int[] {major, minor, patch, build};
    }

    public static Version parse(String text) throws VersionException
    {
        if (text == null || !text.trim().matches("\\d+(\\.\\d+){0,3}"))
        {
            throw new VersionException("Not a version: " + text);
        }
        int[] p = Arrays.copyOf(Arrays.stream(text.trim().split("\\.")).mapToInt(Integer::parseInt).toArray(), 4);
        return new Version(p[0], p[1], p[2], p[3]);
    }

    /** -1, 0 or 1 as this version is older than, the same as or newer than the other. */
    public int compare(Version other)
    {
        return Integer.signum(Arrays.compare(_parts, other._parts));
    }

    @Override
    public String toString()
    {
        return _parts[0] + "." + _parts[1] + "." + _parts[2] + "." + _parts[3];
    }
}
