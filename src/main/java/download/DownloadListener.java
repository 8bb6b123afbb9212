/*
 * Callbacks through which a DownloadTask reports start, progress, completion and errors.
 */
package download;

public interface DownloadListener {

	public void onComplete(DownloadTask task);

	public void onError(DownloadTask task, Throwable error);

	public void onProgress(DownloadTask task);

	public void onStart(DownloadTask task);

}
