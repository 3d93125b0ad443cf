/*
 * Feeds Importer a folder holding BBML_EXPORT/user_data/user1.data, with one comma-separated
 * record of 42 fields per line. The tests check the users stored, the messages in ML-Import.log
 * and where the file ends up. From the checks, field 5 is the user name, 7 the given name, 9 the
 * family name, 17 the department and 41 the system role. A run without rejected lines moves the
 * file to BBML_EXPORT/archive/user_data; a short line or a record without a role leaves it in
 * place.
 */
package blackboard.apps.ux;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.ResultCode;
import blackboard.platform.config.ConfigurationServiceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImporterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A record of 42 fields, every one "null" but those given as index, value pairs. */
    private static String record(Object... fields)
    {
        // Unset fields hold the text "null"; for example, record(4, "a") gives four "null" fields,
        // then "a", then 37 more "null" fields. An odd argument count makes fields[i + 1] throw.
        String[] f = new String[42];
        Arrays.fill(f, "null");
        for (int i = 0; i < fields.length; i += 2)
        {
            f[(Integer) fields[i]] = (String) fields[i + 1];
        }
        return String.join(",", f);
    }

    private File dataFolder(String... lines) throws Exception
    {
        File dir = tmp.newFolder();
        File users = new File(dir, "BBML_EXPORT/user_data");
        users.mkdirs();
        Files.write(new File(users, "user1.data").toPath(), Arrays.asList(lines));
        return dir;
    }

    private static ResultCode run(File dir)
    {
        Importer importer = new Importer();
        // Init takes the configuration service and -f with the folder to read.
        importer.init(ConfigurationServiceFactory.getInstance(), new String[] {"-f", dir.getPath()});
        return importer.execute();
    }

    private static String importLog() throws Exception
    {
        File log = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/content-exchange/ML-Import.log");
        return Files.readString(log.toPath());
    }

    @Test
    public void importsUsersArchivesTheFileAndSkipsThemOnASecondRun() throws Exception
    {
        // Ben's role letter "c" is expected to make him a course creator.
        File dir = dataFolder(record(4, "j6-ann", 5, "j6ann", 7, "Ann", 9, "Lee", 41, "n"),
                record(4, "j6-ben", 5, "j6ben", 7, "Ben", 41, "c"));

        assertEquals(ResultCode.SUCCESS, run(dir));

        User ann = UserDbLoader.Default.getInstance().loadByUserName("j6ann");
        assertEquals("Ann", ann.getBbAttributes().getString("GivenName"));
        assertEquals("Lee", ann.getBbAttributes().getString("FamilyName"));
        assertEquals(User.SystemRole.COURSE_CREATOR, UserDbLoader.Default.getInstance().loadByUserName("j6ben").getSystemRole());
        assertTrue(new File(dir, "BBML_EXPORT/archive/user_data/user1.data").exists());
        assertFalse(new File(dir, "BBML_EXPORT/user_data/user1.data").exists());

        // The second folder repeats Ann's user name; its result code is ignored, and only the skip
        // line in the log is checked.
        File again = dataFolder(record(4, "j6-ann", 5, "j6ann", 41, "n"));
        run(again);
        assertTrue(importLog().contains("User j6ann  exists in Bb Learn, skipping"));
    }

    @Test
    public void fieldRulesNullCommaPairAndShortLines() throws Exception
    {
        File dir = dataFolder("too,few,fields",
                record(4, "rules-1", 5, "rules1", 17, "Math|; Science", 41, "n"),
                record(4, "rules-2", 5, "rules2"));

        run(dir);

        User user = UserDbLoader.Default.getInstance().loadByUserName("rules1");
        // The "|;" pair in the input is turned into a comma.
        assertEquals("Math, Science", user.getBbAttributes().getString("Department"));
        // A field holding the text "null" is stored as no value.
        assertNull(user.getBbAttributes().getString("City"));
        assertTrue(importLog().contains("The failed line of data reads:too,few,fields"));
        // The short line and the record without a system role keep the file out of the archive.
        assertTrue(new File(dir, "BBML_EXPORT/user_data/user1.data").exists());
        try
        {
            // rules2 leaves field 41 as "null", so no user is stored and the load throws
            // KeyNotFoundException.
            UserDbLoader.Default.getInstance().loadByUserName("rules2");
            throw new AssertionError("a record whose system role is null is not stored");
        }
        catch (KeyNotFoundException expected)
        {
        }
    }
}
