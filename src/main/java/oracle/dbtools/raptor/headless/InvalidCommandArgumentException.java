package oracle.dbtools.raptor.headless;

/**
 * Exception implementation for reporting an illegal command-argument.
 */
public final class InvalidCommandArgumentException extends Exception {

	// Constructors

	/**
	 * @param message
	 */
	public InvalidCommandArgumentException(String message) {
		// Only a message is carried, never a cause.
		super(message);
	}
}
