/*
 * Unchecked exception with a message, which BackgroundLocationService catches from
 * AppContext.getContext to initialize the context.
 */
package net.calroza.metrobel.exception;

public class NullInitializationException extends RuntimeException{
	
	private static final long serialVersionUID = -9099631922713723249L;

	public NullInitializationException(String message) {
		super(message);
	}

}
