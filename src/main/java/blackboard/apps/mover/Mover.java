package blackboard.apps.mover;

import blackboard.apps.cx.event.ComponentEnum;
import blackboard.apps.cx.util.CxUtil;
import blackboard.cms.cxutil.CSFileMover;
import blackboard.data.course.Course;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;

import java.util.List;

/**
 * CX Mover class that moves the content system files of a set of courses to another directory.
 *
 */
public class Mover
{
  MoverConfig  _moverConfig   = null;
  MoverControl _moverControl  = null;
  Course       _course        = null;
  boolean      _bCreatedNewCourse = false;
  BbResourceBundle _bundle = null;

  /**
   * Default constructor.
   *
   * The given MoverConfig object
   * specifies all the individual configuration options.
   */
  protected Mover(MoverConfig cxConfig) throws MoverException
  {
    _bundle = CxUtil.getBundle();
    _moverConfig = cxConfig;
    _moverControl = new MoverControl(_moverConfig);
  }

  /**
   * Executes the move according to the specifications defined
   * in the mover configuration object.
   *
   * @return status describing the result of the move.
   */
  public MoverControl.Status execute()
  {
    // Total is started before the try so that the finally block can always stop it, even when the
    // move fails.
    _moverControl.start(ComponentEnum.Total);

    try
    {
      List<String> courseIdList = _moverConfig.getCourseIds();
      String csDir = _moverConfig.getCSDir();
      CSFileMover.moveFiles(courseIdList, csDir);
    }
    catch (Throwable t)
    {
      // Any throwable is caught and logged as fatal, which raises the returned status to Failure
      // instead of propagating.
      _moverControl.logFatal(t, "importer.ctx.error", t.getLocalizedMessage());
    }
    finally
    {
      // Remove the context attribute that disables conversion of content (CS) files.
      ContextManagerFactory.getInstance().getContext().removeAttribute("disable_cs_conversion");

      // Release the connection and close the logs
      _moverControl.start(ComponentEnum.Cleanup);
      // cleanup is guarded, so a later call from finalize does nothing once this has run.
      _moverControl.cleanup();
      _moverControl.stop(ComponentEnum.Cleanup);
      _moverControl.stop(ComponentEnum.Total);
    }

    // Read after cleanup so that messages logged up to the end of the move count toward the
    // status.
    return _moverControl.getStatus();
  }
}
