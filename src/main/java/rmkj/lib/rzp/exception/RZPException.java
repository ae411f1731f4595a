package rmkj.lib.rzp.exception;

/**
 * Error of the RZP converter.
 */
public class RZPException extends Exception {
	private static final long serialVersionUID = 1L;

	public RZPException(String message) {
		super(message);
	}
}
