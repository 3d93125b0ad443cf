// Stand-in for the host's zip helpers: real zips with java.util.zip. Zipping keeps dot-files
// (such as .bb-package-info); unzipping refuses entries that would land outside the target folder.
package blackboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    /** True when the file starts with a zip signature. */
    public static boolean isZipFile(File file)
    {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file))
        {
            if (in.readNBytes(head, 0, 4) < 4)
            {
                return false;
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return head[0] == 'P' && head[1] == 'K' && (head[2] == 3 && head[3] == 4 || head[2] == 5 && head[3] == 6);
    }

    /**
     * Zips the folder's contents into zipFile, entry names relative to the folder (prefixed with the
     * folder's own name when includeDirName); only the top level unless recurse.
     */
    public static void zip(File zipFile, File dir, boolean recurse, boolean includeDirName) throws IOException
    {
        if (zipFile.getParentFile() != null)
        {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zipFile.toPath())))
        {
            addToZip(out, dir, includeDirName ? dir.getName() + "/" : "", recurse);
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix, boolean recurse) throws IOException
    {
        File[] children = dir.listFiles();
        if (children == null)
        {
            throw new IOException("Not a readable folder: " + dir);
        }
        for (File child : children)
        {
            if (child.isDirectory())
            {
                if (recurse)
                {
                    out.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                    out.closeEntry();
                    addToZip(out, child, prefix + child.getName() + "/", true);
                }
            }
            else
            {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                Files.copy(child.toPath(), out);
                out.closeEntry();
            }
        }
    }

    public static void unzip(File zipFile, File destDir) throws IOException
    {
        unzip(zipFile, destDir, false, null);
    }

    /** Unzips, reading entry names in the given charset when useEncoding (UTF-8 otherwise). */
    public static void unzip(File zipFile, File destDir, boolean useEncoding, String encoding) throws IOException
    {
        Charset charset = useEncoding && encoding != null && !encoding.isEmpty() ? Charset.forName(encoding)
                : StandardCharsets.UTF_8;
        Path root = destDir.getAbsoluteFile().toPath().normalize();
        Files.createDirectories(root);
        try (ZipFile zip = new ZipFile(zipFile, charset))
        {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                ZipEntry entry = e.nextElement();
                Path target = root.resolve(entry.getName().replace('\\', '/')).normalize();
                if (!target.startsWith(root))
                {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry))
                {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
