/*
 * DownloadException subtype built from a message only, so its extra string stays null.
 */
package com.evrorex.mynewstand.download;

public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;
	
	public NoMemoryException(String detailMessage) {
		super(detailMessage);
	}

}
