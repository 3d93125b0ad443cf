// Stand-in for the host's launcher: makes the home folder, then does the host's part for the class named:
// runs a host application (init, execute, print the result code) the way the host's command-line
// tools do, then the queue's pending tasks; queues the task the host's web pages would build for a
// queued operation and runs the queue; runs a timer task once; does the part of the host's cartridge page (a pending
// download) and of its enrolment page (the students' PIN check).
package blackboard.platform;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxConversionOperation;
import blackboard.apps.cx.CxPreviewConversionOperation;
import blackboard.apps.cx.CxQueuedOperation;
import blackboard.apps.cx.cartridge.CartridgeDownloadException;
import blackboard.apps.cx.cartridge.CartridgePinValidationResult;
import blackboard.apps.cx.cartridge.CartridgeStudentValidation;
import blackboard.apps.cx.cartridge.PinValidationResult;
import blackboard.apps.mover.MoveFileQueuedOperation;
import blackboard.apps.mover.MoverConfig;
import blackboard.base.InitializationException;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.cartridge.CartridgeDownloadManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Launcher
{
    public static void main(String[] args) throws Exception
    {
        if (args.length == 0)
        {
            System.err.println("Usage: Launcher <class> <args...>");
            System.exit(1);
        }
        writeToolScript(ConfigurationServiceFactory.getInstance().getBlackboardDir());
        try
        {
            System.exit(run(args));
        }
        catch (IllegalArgumentException | KeyNotFoundException | CartridgeDownloadException e)
        {
            // An unknown operation name, course id or user name, or a PIN check that could not run.
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /** Does the host's part for the class args[0] with the rest of args; the exit code. */
    public static int run(String[] args) throws Exception
    {
        ConfigurationService config = ConfigurationServiceFactory.getInstance();
        Class<?> type = Class.forName(args[0]);
        if (type == CartridgeDownloadManager.class && args.length == 3)
        {
            // The instructor's cartridge page: <courseId> <download key> becomes a pending download.
            CartridgeDownloadManager.getInstance().importCartridge(args[2], CourseDbLoader.Default.getInstance().loadByCourseId(args[1]).getId());
            System.out.println("Cartridge download " + args[2] + " pending for course " + args[1]);
            return 0;
        }
        if (type == CartridgeStudentValidation.class && args.length == 4)
        {
            // The student's enrolment page: <courseId> <userName> <pin>, the PIN check, then the student's access.
            Course course = CourseDbLoader.Default.getInstance().loadByCourseId(args[1]);
            User user = UserDbLoader.Default.getInstance().loadByUserName(args[2]);
            PinValidationResult result = CartridgeStudentValidation.getInstance().validateAndAuthorizeUser(course, user, args[3]);
            System.out.println("PIN valid: " + result.isValid() + (result instanceof CartridgePinValidationResult
                    ? " (" + ((CartridgePinValidationResult) result).getHttpResponseCode() + " " + ((CartridgePinValidationResult) result).getResponseMessage() + ")" : ""));
            System.out.println("Cartridge access: "
                    + CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), user.getId()).getHasCartridgeAccess());
            return result.isValid() ? 0 : 1;
        }
        // The host's preview page asks for the shell course with its non-student members.
        Object target = type == CxPreviewConversionOperation.class ? new CxPreviewConversionOperation(true)
                : type.getDeclaredConstructor().newInstance();
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        QueuedTaskManager queue = QueuedTaskManagerFactory.getInstance();
        if (target instanceof Application)
        {
            if (type.getPackageName().equals("blackboard.apps.cx"))
            {
                // The content exchange tools' default log.
                LogServiceFactory.getInstance().setDefaultLog("content-exchange/content-exchange-log.txt");
            }
            ResultCode result = runApplication((Application) target, config, rest);
            queue.runPendingTasks();
            return result == ResultCode.SUCCESS ? 0 : 1;
        }
        if (target instanceof SingletonTimerTask)
        {
            ((SingletonTimerTask) target).execute();
            return 0;
        }
        QueueTask task;
        if (target instanceof CxConversionOperation && rest.length > 0)
        {
            // <integrationId> <course>...: the project builds the task itself.
            List<Id> courseIds = new ArrayList<>();
            for (String courseId : Arrays.copyOfRange(rest, 1, rest.length))
            {
                courseIds.add(CourseDbLoader.Default.getInstance().loadByCourseId(courseId).getId());
            }
            CourseIntegrationManagerExFactory.getInstance().setIntegrationId(rest[0]);
            task = ((CxConversionOperation) target).createTask(rest[0], courseIds);
        }
        else if (target instanceof CxQueuedOperation && rest.length == 3)
        {
            // <operation> <courseId> <package>, as a web request (not a command-line one).
            CxConfig cfg = new CxConfig(CxConfig.Operation.fromFieldName(rest[0].toUpperCase()), rest[1], rest[2]);
            cfg.includeArea(CxConfig.Area.ALL);
            cfg.setHostName(ContextManagerFactory.getInstance().getContext().getHostName());
            task = configTask(QueueTask.Type.CONTENT_EXCHANGE, cfg, null);
        }
        else if (target instanceof MoveFileQueuedOperation && rest.length > 1)
        {
            // <path> <courseId>...
            MoverConfig cfg = new MoverConfig(Arrays.asList(rest).subList(1, rest.length), rest[0]);
            task = configTask(QueueTask.Type.MOVE_COURSE_FILES, cfg, "Move course files to " + rest[0]);
        }
        else
        {
            System.err.println("Usage: Launcher blackboard.apps.cx.CxQueuedOperation <operation> <courseId> <package>\n"
                    + "  | blackboard.platform.cartridge.CartridgeDownloadManager <courseId> <download key>\n"
                    + "  | blackboard.apps.cx.cartridge.CartridgeStudentValidation <courseId> <userName> <pin>\n"
                    + "  | blackboard.apps.mover.MoveFileQueuedOperation <path> <courseId>...\n"
                    + "  | blackboard.apps.cx.CxConversionOperation|CxPreviewConversionOperation <integrationId> <courseId>...");
            return 1;
        }
        queue.addTask(task);
        return queue.runPendingTasks() ? 0 : 1;
    }

    /** A task whose arguments (properties text) hold the serialized config under "config". */
    private static QueueTask configTask(QueueTask.Type type, Object config, String title) throws Exception
    {
        Properties props = new Properties();
        props.setProperty("config", ObjectSerializer.serializeObject(config));
        StringWriter text = new StringWriter();
        props.store(text, null);
        QueueTask task = new QueueTask();
        task.setType(type);
        task.setTitle(title);
        task.setArguments(text.toString());
        return task;
    }

    static ResultCode runApplication(Application app, ConfigurationService config, String[] args)
    {
        try
        {
            app.init(config, args);
        }
        catch (InitializationException e)
        {
            System.out.println(e.getMessage());
            return ResultCode.FAILURE;
        }
        ResultCode result = app.execute();
        System.out.println(result);
        return result;
    }

    /** The host's command-line tool, which the timer task runs as a child process: this launcher with Cx. */
    private static void writeToolScript(File home) throws IOException
    {
        File script = new File(home, "apps/content-exchange/bin/content-exchange.sh");
        script.getParentFile().mkdirs();
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(new File(entry).getAbsolutePath());
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
        Files.writeString(script.toPath(), "#!/bin/sh\n"
                + "# Stand-in for the host's content exchange tool: runs the launcher with Cx, dropping -B and -V.\n"
                + "args=\"\"\nwhile [ $# -gt 0 ]; do\n  case \"$1\" in\n    -B|-V) shift 2 ;;\n"
                + "    *) args=\"$args '$1'\"; shift ;;\n  esac\ndone\n"
                + "eval exec \"'" + java + "'\" -Dbbconfig.basedir=\"'" + home.getAbsolutePath() + "'\" -cp \"'"
                + classPath + "'\" blackboard.platform.Launcher blackboard.apps.cx.Cx $args\n");
        script.setExecutable(true);
    }
}
