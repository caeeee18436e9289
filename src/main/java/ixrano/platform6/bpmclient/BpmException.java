/*
 * Unchecked exception for the BPM client; the message-and-cause constructor sets the message first
 * and then attaches the cause through initCause.
 */
package ixrano.platform6.bpmclient;

public class BpmException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BpmException() {
		super();
	}

	public BpmException(String msg, Throwable cause) {

		super(msg);
		super.initCause(cause);
	}

	public BpmException(String msg) {
		super(msg);
	}

	public BpmException(Throwable cause) {
		super.initCause(cause);
	}

}
