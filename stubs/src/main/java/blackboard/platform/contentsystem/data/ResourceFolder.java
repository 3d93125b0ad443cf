// Stand-in for the host's content system folder: a folder of the stand-in content system folder tree.
package blackboard.platform.contentsystem.data;

import java.util.List;

public class ResourceFolder
{
    private final List<String> _listing;

    public ResourceFolder(List<String> listing)
    {
        _listing = listing;
    }

    /** The full content system paths of the folder's direct children. */
    public List<String> getDirectoryListing()
    {
        return _listing;
    }
}
