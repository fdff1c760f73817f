/*
 * Unchecked exception for a non-unique result; given a count, 3 and "found" become the message "3
 * rows found".
 */
package option.gad.core.db;

public class NoUniqueRuntimeException
		extends
			RuntimeException {
	public NoUniqueRuntimeException( Exception e ) {
		super( e );
	}

	public NoUniqueRuntimeException( String message ) {
		super( message );
	}

	public NoUniqueRuntimeException( int size , String message ) {
		super( size + " rows " + message );
	}
}
