// Stand-in for the host's file helpers: plain java.io/java.nio work on real files. File names are
// encoded by percent-escaping (UTF-8) the characters that are unsafe in a file name, and decoded back.
package blackboard.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class FileUtil
{
    private static final String UNSAFE = "/\\:*?\"<>|%";
    private static final int MAX_NAME_LENGTH = 200;

    public static boolean exists(File file)
    {
        return file != null && file.exists();
    }

    /** Creates the file when missing (never truncates it), making its folders first when asked. */
    public static boolean createNewFile(File file, boolean makeParentDirs) throws IOException
    {
        if (makeParentDirs && file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        return file.createNewFile();
    }

    public static void copyFile(File from, File to) throws IOException
    {
        if (to.getParentFile() != null)
        {
            to.getParentFile().mkdirs();
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the contents of one folder into another, recursively. */
    public static void copyDirectory(File from, File to) throws IOException
    {
        to.mkdirs();
        File[] children = from.listFiles();
        if (children == null)
        {
            throw new IOException("Not a readable folder: " + from);
        }
        for (File child : children)
        {
            File target = new File(to, child.getName());
            if (child.isDirectory())
            {
                copyDirectory(child, target);
            }
            else
            {
                copyFile(child, target);
            }
        }
    }

    /** Deletes a file or a folder with everything in it. */
    public static boolean delete(File file)
    {
        if (file == null || !file.exists())
        {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null && !Files.isSymbolicLink(file.toPath()))
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean isDirectoryEmpty(File dir)
    {
        String[] names = dir.list();
        return names == null || names.length == 0;
    }

    /** Total size in bytes of a file or of everything under a folder. */
    public static long size(File file)
    {
        File[] children = file.listFiles();
        if (children == null)
        {
            return file.length();
        }
        long total = 0;
        for (File child : children)
        {
            total += size(child);
        }
        return total;
    }

    /** Absolute paths of the folder's direct children; empty when it is not a folder. */
    public static String[] getDirectoryListing(File dir)
    {
        File[] children = dir.listFiles();
        List<String> paths = new ArrayList<>();
        for (int i = 0; children != null && i < children.length; i++)
        {
            paths.add(children[i].getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    /** Absolute paths of everything under the folder (files and folders), depth first. */
    public static String[] getDeepDirectoryListing(File dir)
    {
        List<String> paths = new ArrayList<>();
        addDeepListing(dir, paths);
        return paths.toArray(new String[0]);
    }

    private static void addDeepListing(File dir, List<String> paths)
    {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            paths.add(children[i].getAbsolutePath());
            addDeepListing(children[i], paths);
        }
    }

    /** The path of a file relative to a base folder, with the platform separator. */
    public static String getRelativePathName(File base, File file)
    {
        java.nio.file.Path basePath = base.getAbsoluteFile().toPath().normalize();
        java.nio.file.Path path = file.getAbsoluteFile().toPath().normalize();
        if (!path.startsWith(basePath))
        {
            throw new IllegalArgumentException(file + " is not under " + base);
        }
        return basePath.relativize(path).toString();
    }

    /** The last segment of a path, either separator accepted. */
    public static String getFileName(String path)
    {
        int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(idx + 1);
    }

    /** A path with '/' separators, no doubled or trailing separators and no "./" segments. */
    public static String formatPath(String path)
    {
        String p = path.replace('\\', '/').replaceAll("/+", "/").replace("/./", "/");
        while (p.startsWith("./"))
        {
            p = p.substring(2);
        }
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** A name the file system accepts: a name longer than it takes becomes its MD5 plus its extension. */
    public static String getSafeFilePath(String name)
    {
        if (name.getBytes(StandardCharsets.UTF_8).length <= MAX_NAME_LENGTH)
        {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 16 ? name.substring(dot) : "";
        try
        {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md5) + ext;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static File getSafeFile(File file)
    {
        return new File(file.getParentFile(), getSafeFilePath(file.getName()));
    }

    public static String encodeFileName(String name)
    {
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray())
        {
            if (c < 0x20 || UNSAFE.indexOf(c) >= 0)
            {
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8))
                {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Encodes each segment of a '/'-separated path. */
    public static String encodeFilePath(String path)
    {
        String[] parts = path.replace('\\', '/').split("/", -1);
        for (int i = 0; i < parts.length; i++)
        {
            parts[i] = encodeFileName(parts[i]);
        }
        return String.join("/", parts);
    }

    public static String decodeFileName(String name)
    {
        if (name == null || name.indexOf('%') < 0)
        {
            return name;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c == '%' && isHex(name, i + 1) && isHex(name, i + 2))
            {
                bytes.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i)
    {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** The file as given if it exists, else its encoded or decoded variant that exists, else the file as given. */
    public static File findEncodedFileName(File file)
    {
        if (file == null || file.exists())
        {
            return file;
        }
        String name = findEncodedFileName(file.getParentFile(), file.getName());
        return name == null ? file : new File(file.getParentFile(), name);
    }

    /** The name of the encoded or decoded variant of the name that exists in the folder, or null. */
    public static String findEncodedFileName(File dir, String name)
    {
        for (String candidate : new String[] { encodeFileName(name), decodeFileName(name) })
        {
            if (!candidate.equals(name) && new File(dir, candidate).exists())
            {
                return candidate;
            }
        }
        return null;
    }

    /** A UTF-8 reader over the file that skips a byte-order mark. */
    public static Reader getPreparedFileReader(File file) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()),
                StandardCharsets.UTF_8));
        reader.mark(1);
        if (reader.read() != '\uFEFF')
        {
            reader.reset();
        }
        return reader;
    }

    public static String readStringFromFile(File file) throws IOException
    {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    public static void writeStringToFile(String text, File file) throws IOException
    {
        Files.writeString(file.toPath(), text == null ? "" : text, StandardCharsets.UTF_8);
    }

    public static void writeStreamToFile(InputStream in, File file) throws IOException
    {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
