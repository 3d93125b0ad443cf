package blackboard.apps.cx;

import blackboard.persist.Id;

/**
 * Event listener for Cx restore events
 */
public interface CxEventListener
{
  /**
   * This is the extension point name under which post-import handlers are registered.
   */
  public static final String POST_IMPORT_RESTORE_EXTENSION_POINT =
      "blackboard.apps.postCxImportRestoreEventHandler";

  /**
   * Callback for handling a post import / restore event
   * @param courseId The course that is being imported into
   * @param cxConfig A reference to the config used by the Cx import event
   * @throws Exception if handling the event fails
   */
  void importRestoreCompleted(Id courseId, CxConfig cxConfig) throws Exception;
}
