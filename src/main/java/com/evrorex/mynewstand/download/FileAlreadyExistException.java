/*
 * DownloadException subtype built from a message only, so getExtra returns null.
 */
package com.evrorex.mynewstand.download;

public class FileAlreadyExistException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String detailMessage) {
		super(detailMessage);
	}
}
