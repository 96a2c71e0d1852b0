package welmefen.util;

/**
 * This interface defines methods an ErrorHandler should be able to do.
 * <br>
 * <br>
 * This interface extends OutputHandlerInterface.
 *
 */
public interface ErrorHandlerInterface extends OutputHandlerInterface {

	/**
	 * Returns true if an error occured since the last call to reset or
	 * clearError().
     * @return true if an error occured
	 */
	public boolean errorOccurred();

	/**
	 * Clears the error flag so another error can be detected or the user
	 * can test for previous errors (has not been redisplayed?) on a later event.
	 *
	 */
	public void clearError();

}
