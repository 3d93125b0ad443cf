package blackboard.apps.cx.util;

/**
 * This interface provides hooks into the system's logging
 */
public interface LogHook {
	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logFatal(String logMsg);

	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logError(String logMsg);


	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logWarning(String logMsg);

	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logInfo(String logMsg);

	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logDebug(String logMsg);

	/**
	 * This function logs the message from the caller
	 * 
	 * @param logMsg
	 */
	public void logStatus(String logMsg);

}
