package blackboard.apps.cx.util;

/**
 * A LogHook that discards all messages.
 */
public class NullLogHook implements LogHook {
	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logFatal(String logMsg) {
		// NO-OP
	}

	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logError(String logMsg) {
		// NO-OP
	}

	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logWarning(String logMsg) {
		// NO-OP
	}

	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logInfo(String logMsg) {
		// NO-OP
	}

	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logDebug(String logMsg) {
		// NO-OP
	}

	/**
	 * This function becomes a no-op for logging to prevent spamming
	 * 
	 * @param logMsg
	 */
	public void logStatus(String logMsg) {
		// NO-OP
	}
}
