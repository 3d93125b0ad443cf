// Stand-in for the host's content system helpers. The stand-in content system is a folder tree,
// <home>/content-collection, addressed by '/'-separated paths ("/courses/C101/a.png"). A file gets a
// stable id ("xid-7_1") the first time one is asked for; the ids live in <home>/content-collection.xids
// (id=path) and follow the files when folders move, so links by id keep working.
package blackboard.cms.xythos;

import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XythosUtil
{
    /** A content system id as it appears in names and links. */
    public static final Pattern XID = Pattern.compile("xid-(\\d+)_1");

    /** The path with single slashes, a leading slash and no trailing slash ("/" for the root). */
    public static String removeExtraSlashes(String path)
    {
        String p = ("/" + (path == null ? "" : path.trim())).replace('\\', '/').replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static File getRootFolder()
    {
        File root = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "content-collection");
        root.mkdirs();
        return root;
    }

    /** The file of a content system path; a path that climbs out of the tree is refused. */
    public static File toFile(String path)
    {
        File root = getRootFolder().getAbsoluteFile();
        File file = root.toPath().resolve(removeExtraSlashes(path).substring(1)).normalize().toFile();
        if (!file.toPath().startsWith(root.toPath()))
        {
            throw new IllegalArgumentException("Not a content system path: " + path);
        }
        return file;
    }

    public static String toPath(File file)
    {
        String rel = getRootFolder().getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath().normalize())
                .toString();
        return removeExtraSlashes(rel.replace(File.separatorChar, '/'));
    }

    /** The first id in the text, or null. */
    public static String findXid(String text)
    {
        Matcher m = text == null ? null : XID.matcher(text);
        return m != null && m.find() ? m.group() : null;
    }

    /** The id of the file at the path, given to it now if it has none. */
    public static synchronized String getXid(String path)
    {
        String p = removeExtraSlashes(path);
        Properties ids = loadIds();
        long max = 0;
        for (String key : ids.stringPropertyNames())
        {
            if (ids.getProperty(key).equals(p))
            {
                return key;
            }
            Matcher m = XID.matcher(key);
            if (m.matches())
            {
                max = Math.max(max, Long.parseLong(m.group(1)));
            }
        }
        String xid = "xid-" + (max + 1) + "_1";
        ids.setProperty(xid, p);
        saveIds(ids);
        return xid;
    }

    /** The id the file at the path already has, or null. */
    public static synchronized String findXidOfPath(String path)
    {
        String p = removeExtraSlashes(path);
        Properties ids = loadIds();
        for (String key : ids.stringPropertyNames())
        {
            if (ids.getProperty(key).equals(p))
            {
                return key;
            }
        }
        return null;
    }

    /** The path of the file with the first id in the text, or null when there is no such id. */
    public static synchronized String getPathOfXid(String text)
    {
        String xid = findXid(text);
        return xid == null ? null : loadIds().getProperty(xid);
    }

    /** The path a name stands for: the path of its id when it holds one, else the name as a path. */
    public static String resolvePath(String name)
    {
        if (name == null || name.trim().isEmpty())
        {
            return null;
        }
        return findXid(name) != null ? getPathOfXid(name) : removeExtraSlashes(name);
    }

    /** Records that everything under one path now lives under another. */
    public static synchronized void movePaths(String from, String to)
    {
        String f = removeExtraSlashes(from);
        String t = removeExtraSlashes(to);
        Properties ids = loadIds();
        for (String key : ids.stringPropertyNames())
        {
            String p = ids.getProperty(key);
            if (p.equals(f) || p.startsWith(f + "/"))
            {
                ids.setProperty(key, t + p.substring(f.length()));
            }
        }
        saveIds(ids);
    }

    private static File idFile()
    {
        return new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "content-collection.xids");
    }

    private static Properties loadIds()
    {
        Properties ids = new Properties();
        if (idFile().exists())
        {
            try (InputStream in = Files.newInputStream(idFile().toPath()))
            {
                ids.load(in);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException("Cannot read " + idFile(), e);
            }
        }
        return ids;
    }

    private static void saveIds(Properties ids)
    {
        try (OutputStream out = Files.newOutputStream(idFile().toPath()))
        {
            ids.store(out, "Content system file ids (stand-in host)");
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot write " + idFile(), e);
        }
    }
}
