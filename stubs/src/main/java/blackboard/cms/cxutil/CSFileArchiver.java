// Stand-in for the host's content system archiver: copies a course's content system folder into the
// package (csfiles/home_dir) and writes csfiles/.xids.properties, the ids of the copied files
// (id=path under home_dir), so that links by id can be restored from the package.
package blackboard.cms.cxutil;

import blackboard.cms.xythos.XythosUtil;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CSFileArchiver
{
    static final String INDEX_FILE = ".xids.properties";

    private final String _courseId;

    private CSFileArchiver(String courseId)
    {
        _courseId = courseId;
    }

    public static CSFileArchiver getInstance(String courseId)
    {
        return new CSFileArchiver(courseId);
    }

    /** True when the text holds a link to a content system file id. */
    public static boolean containsXythosLocations(String text)
    {
        return XythosUtil.findXid(text) != null;
    }

    /** Copies the home folder's tree into the target folder, leaving out the excluded ids. */
    public void exportCSFilesAndFolders(String homeDir, String targetFolder, Map<String, String> processedIds,
            Set<String> excludedIds) throws IOException
    {
        if (StringUtil.isEmpty(homeDir))
        {
            throw new IOException("No content system folder for course " + _courseId);
        }
        File home = XythosUtil.toFile(homeDir);
        if (!home.isDirectory())
        {
            return;
        }
        File target = new File(targetFolder);
        Properties index = new Properties();
        copyTree(home, target, "", excludedIds, processedIds, index);
        try (OutputStream out = Files.newOutputStream(new File(target.getParentFile(), INDEX_FILE).toPath()))
        {
            index.store(out, "Content system ids of the files under home_dir");
        }
    }

    private void copyTree(File from, File to, String rel, Set<String> excludedIds, Map<String, String> processedIds,
            Properties index) throws IOException
    {
        File[] children = from.listFiles();
        if (children == null)
        {
            throw new IOException("Cannot read content system folder " + from);
        }
        to.mkdirs();
        for (File child : children)
        {
            String xid = XythosUtil.findXidOfPath(XythosUtil.toPath(child));
            if (xid != null && excludedIds != null && excludedIds.contains(xid))
            {
                continue;
            }
            String childRel = rel + child.getName();
            if (child.isDirectory())
            {
                copyTree(child, new File(to, child.getName()), childRel + "/", excludedIds, processedIds, index);
                continue;
            }
            FileUtil.copyFile(child, new File(to, child.getName()));
            if (xid != null)
            {
                index.setProperty(xid, childRel);
                processedIds.put(xid, childRel);
            }
        }
    }
}
