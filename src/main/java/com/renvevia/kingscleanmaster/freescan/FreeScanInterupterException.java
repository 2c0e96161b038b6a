/*
 * Checked exception that a scan task throws after it has been told to stop. getMessage returns the
 * text given to the constructor.
 */
package com.renvevia.kingscleanmaster.freescan;

public class FreeScanInterupterException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private String errorString;
	public FreeScanInterupterException(String errorString){
		super();
		this.errorString = errorString;
	}
	@Override
	public String getMessage() {
		return errorString;
	}
}
