// Stand-in for the host's file reference: a path (relative, or a content collection link) and a size.
package blackboard.data;

public class BbFile extends BbObject
{
    private BbFile()
    {
    }

    public BbFile(String path)
    {
        this(path, 0L);
    }

    public BbFile(String path, long size)
    {
        _bbAttributes.setString("Path", path);
        _bbAttributes.setObject("Size", size);
    }

    public String getPath() { return _bbAttributes.getString("Path"); }
    public long getSize() { return _bbAttributes.getObject("Size") == null ? 0L : (Long) _bbAttributes.getObject("Size"); }
}
