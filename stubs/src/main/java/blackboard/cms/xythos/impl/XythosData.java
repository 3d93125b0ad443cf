// Stand-in for the host's content system top-level areas: the folders of courses and of organizations.
package blackboard.cms.xythos.impl;

public final class XythosData
{
    public static final XythosData Courses = new XythosData("/courses");
    public static final XythosData Orgs = new XythosData("/orgs");

    private final String _tldName;

    private XythosData(String tldName)
    {
        _tldName = tldName;
    }

    /** The area's top-level folder path. */
    public String getTLDName()
    {
        return _tldName;
    }
}
