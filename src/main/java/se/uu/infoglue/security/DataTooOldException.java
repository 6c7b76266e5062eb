package se.uu.infoglue.security;

/**
 * Thrown when cached data has passed its time-out. It carries the stale data,
 * which may still be used while AKKA is offline.
 */
public class DataTooOldException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object data;

	public DataTooOldException(String message, Object data, Throwable cause) {
		super(message, cause);
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
