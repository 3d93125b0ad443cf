// Stand-in for the host's content system restorer, over the stand-in content system folder tree:
// copies the package's csfiles/home_dir into the target folder, stores single files, and rewrites
// links by file id ("xid-7_1") to the ids of the restored files. An id is found, in this order, in
// the ids already processed for the package, in the package's csfiles/.xids.properties, or in this
// content system (the file is then copied into the target folder). The stand-in content system has
// no access lists, so updateACL changes nothing.
package blackboard.cms.cxutil;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.cms.xythos.XythosFileSystemUtil;
import blackboard.cms.xythos.XythosUtil;
import blackboard.cms.xythos.impl.XythosData;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;
import com.xythos.security.api.Context;
import com.xythos.storageServer.api.FileSystemEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

public class CSFileRestorer
{
    private final String _courseId;

    private CSFileRestorer(String courseId)
    {
        _courseId = courseId;
    }

    public static CSFileRestorer getInstance(String courseId)
    {
        return new CSFileRestorer(courseId);
    }

    /** The content system folder of a course or organization. */
    public static String getHomeDirectory(Course course)
    {
        XythosData area = course.isOrganization() ? XythosData.Orgs : XythosData.Courses;
        return area.getTLDName() + "/" + course.getCourseId();
    }

    /** The target folder (no trailing '/'): the one given, else the course's own folder; made when missing. */
    public static String verifyRootDir(String csDir, CSFileCopyHandler.Operation operation, Course course)
            throws IOException
    {
        String dir = StringUtil.isEmpty(csDir) ? getHomeDirectory(course) : XythosUtil.removeExtraSlashes(csDir);
        File folder = XythosUtil.toFile(dir);
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new IOException("Cannot create content system folder " + dir);
        }
        return dir;
    }

    public static void updateACL(String csDir, String courseId, boolean isOrganization)
    {
    }

    /** The folder to restore into: the one given, or its child named after the course when asked. */
    public String getCSDir(String csDir, Course course, CSFileCopyHandler.Operation operation,
            Map<String, String> processedIds, boolean createChildFolder) throws IOException
    {
        String dir = createChildFolder ? csDir + "/" + course.getCourseId() : csDir;
        return verifyRootDir(dir, operation, course);
    }

    /** The folder name a package file unpacks into: its base name with dots turned into underscores. */
    public static String getPackageDirName(String fileName)
    {
        return FileUtil.getFileName(fileName).replace('.', '_');
    }

    /** The size of the file named by the id in the text, 0 when there is no such file. */
    public static long getCSFileSizeByXythosID(String text)
    {
        String path = XythosUtil.getPathOfXid(text);
        return path == null ? 0 : XythosUtil.toFile(path).length();
    }

    public static FileSystemEntry getFileSystemEntryByPath(String name, Context ctx) throws FileNotFoundException
    {
        FileSystemEntry entry = XythosFileSystemUtil.findEditableFileSystemEntry(name, ctx);
        if (entry == null)
        {
            throw new FileNotFoundException("No content system file " + name);
        }
        return entry;
    }

    /** The sub-folder for a content item's embedded file: <itemId>/ then its path from "embedded" on. */
    public static String getCSEmbeddedFilePath(Id contentId, File file)
    {
        String parent = file.getParentFile() == null ? "" : file.getParentFile().getPath().replace(File.separatorChar, '/');
        int idx = ("/" + parent + "/").lastIndexOf("/embedded/");
        String sub = idx < 0 ? "embedded" : ("/" + parent).substring(idx + 1);
        return contentId.toExternalString() + "/" + sub;
    }

    /** The sub-folder for a content item's files: one folder per item. */
    public static String deriveCSSubDir(Id contentId, File file)
    {
        return contentId.toExternalString();
    }

    /** Unpacks a package file kept in the content system into the item's folder in the course files. */
    public static void convertCSPackageFile(Course course, Id contentId, ContentFile contentFile, String packageFileName)
            throws IOException
    {
        String path = XythosUtil.resolvePath(contentFile.getName());
        File zip = path == null ? null : XythosUtil.toFile(path);
        if (zip == null || !zip.isFile())
        {
            throw new FileNotFoundException("No content system file " + contentFile.getName());
        }
        try
        {
            File root = new CourseFileManager().getRootDirectory(course.getCourseId());
            File itemDir = new File(root, "content" + File.separator + contentId.toExternalString());
            ZipUtil.unzip(zip, new File(itemDir, getPackageDirName(packageFileName)));
        }
        catch (FileSystemException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Copies the package's home folder tree into the target folder and maps the package's ids to the copies. */
    public void restoreFilesAndFolders(String csTopFolder, String csHomeFolder, String csDir,
            Map<String, String> processedIds) throws IOException
    {
        File home = new File(csHomeFolder);
        if (StringUtil.isEmpty(csDir) || FileUtil.isDirectoryEmpty(home))
        {
            return;
        }
        FileUtil.copyDirectory(home, XythosUtil.toFile(csDir));
        Properties index = loadIndex(csTopFolder);
        for (String xid : index.stringPropertyNames())
        {
            String target = XythosUtil.removeExtraSlashes(csDir + "/" + index.getProperty(xid));
            if (XythosUtil.toFile(target).isFile())
            {
                processedIds.put(xid, XythosUtil.getXid(target));
            }
        }
    }

    /** Stores a file in the target folder (a numbered name when it may not replace one) and gives its link. */
    public String saveFileToContentSystem(String csDir, String subFolder, File source, String unused,
            Map<String, String> processedIds, Course course, boolean overwrite) throws IOException
    {
        return saveFileToContentSystem(csDir, subFolder, source, unused, processedIds, course, overwrite,
                source.getName());
    }

    public String saveFileToContentSystem(String csDir, String subFolder, File source, String unused,
            Map<String, String> processedIds, Course course, boolean overwrite, String targetName) throws IOException
    {
        String folder = XythosUtil.removeExtraSlashes(csDir + "/" + (subFolder == null ? "" : subFolder));
        String name = StringUtil.isEmpty(targetName) ? source.getName() : FileUtil.getFileName(targetName);
        String path = folder + "/" + name;
        for (int n = 1; !overwrite && XythosUtil.toFile(path).exists(); n++)
        {
            int dot = name.lastIndexOf('.');
            path = folder + "/" + (dot > 0 ? name.substring(0, dot) + "(" + n + ")" + name.substring(dot)
                    : name + "(" + n + ")");
        }
        FileUtil.copyFile(source, XythosUtil.toFile(path));
        return "/" + XythosUtil.getXid(path);
    }

    /** The name with its file id replaced by the id of the restored file; unchanged, and recorded as not found, when the file is found nowhere. */
    public String restoreFileonCS(String oldName, String csTopFolder, String csDir, String unused,
            Map<String, String> processedIds, Course course, boolean overwrite, Id contentId, String fileName,
            CSResultSet resultSet) throws IOException
    {
        String oldXid = XythosUtil.findXid(oldName);
        if (oldXid == null)
        {
            if (XythosFileSystemUtil.doesFileSystemEntryExists(oldName))
            {
                return oldName;
            }
            record(resultSet, null, fileName, CSResource.CSStatus.FileNotFound);
            return oldName;
        }
        try
        {
            String newXid = restoreXid(oldXid, csTopFolder, csDir, processedIds);
            record(resultSet, newXid, fileName, CSResource.CSStatus.Succeeded);
            return oldName.replace(oldXid, newXid);
        }
        catch (IOException e)
        {
            record(resultSet, oldXid, fileName, CSResource.CSStatus.FileNotFound);
            return oldName;
        }
    }

    /** The text with each link by file id pointed at the restored file; a link to a file found nowhere stays. */
    public String parseVTBEText(String text, String csTopFolder, String csDir, String area,
            Map<String, String> processedIds, Course course, CSResultSet resultSet)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = XythosUtil.XID.matcher(text);
        while (m.find())
        {
            String replacement = m.group();
            try
            {
                replacement = restoreXid(m.group(), csTopFolder, csDir, processedIds);
                record(resultSet, replacement, null, CSResource.CSStatus.Succeeded);
            }
            catch (IOException e)
            {
                LogServiceFactory.getInstance().logWarning(e.getMessage());
                record(resultSet, m.group(), null, CSResource.CSStatus.FileNotFound);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    public String parseVTBEText(String text, String csTopFolder, String csDir, String area, String subFolder,
            Map<String, String> processedIds, Course course, Id contentId, String resourcePath, CSResultSet resultSet)
    {
        return parseVTBEText(text, csTopFolder, csDir, area, processedIds, course, resultSet);
    }

    private String restoreXid(String oldXid, String csTopFolder, String csDir, Map<String, String> processedIds)
            throws IOException
    {
        String known = processedIds.get(oldXid);
        if (known != null && XythosUtil.findXid(known) != null)
        {
            return XythosUtil.findXid(known);
        }
        String folder = XythosUtil.removeExtraSlashes(csDir);
        String rel = loadIndex(csTopFolder).getProperty(oldXid);
        File packaged = rel == null ? null : new File(new File(csTopFolder, "home_dir"), rel);
        String target;
        if (packaged != null && packaged.isFile())
        {
            target = XythosUtil.removeExtraSlashes(folder + "/" + rel);
            if (!XythosUtil.toFile(target).isFile())
            {
                FileUtil.copyFile(packaged, XythosUtil.toFile(target));
            }
        }
        else
        {
            String local = XythosUtil.getPathOfXid(oldXid);
            if (local == null || !XythosUtil.toFile(local).isFile())
            {
                throw new FileNotFoundException("Content system file " + oldXid
                        + " is neither in the package nor in this content system");
            }
            if (local.startsWith(folder + "/"))
            {
                target = local;
            }
            else
            {
                target = folder + "/" + XythosUtil.toFile(local).getName();
                FileUtil.copyFile(XythosUtil.toFile(local), XythosUtil.toFile(target));
            }
        }
        String newXid = XythosUtil.getXid(target);
        processedIds.put(oldXid, newXid);
        return newXid;
    }

    private static Properties loadIndex(String csTopFolder) throws IOException
    {
        Properties index = new Properties();
        File file = new File(csTopFolder, CSFileArchiver.INDEX_FILE);
        if (file.isFile())
        {
            try (InputStream in = Files.newInputStream(file.toPath()))
            {
                index.load(in);
            }
        }
        return index;
    }

    private static void record(CSResultSet resultSet, String xid, String fileName, CSResource.CSStatus status)
    {
        if (resultSet != null)
        {
            resultSet.addCSResource(xid, fileName, status);
        }
    }
}
