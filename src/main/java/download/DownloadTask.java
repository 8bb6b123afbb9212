/*
 * Downloads either one file or a numbered series of PDF pages into a folder as an Android
 * AsyncTask, and reports start, progress, completion and errors to a DownloadListener.
 * doInBackground runs on a worker thread and either calls downloadFile, which fetches through
 * DownloadHttpClient and appends to a ".download" part file via copyStream, or calls downloadPage
 * for each page, which reads through a plain HttpURLConnection or through RemoteFileFetcher.
 * Progress published by the worker reaches updateProgress on the UI thread, which sets percent and
 * speed, and copyStream in turn reads speed to detect a stalled transfer. On success handleResult
 * gives the part file its final name and notifies the listener.
 */
package download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.talvarex.evrorex.utils.AppLog;
import com.evrorex.mynewstand.download.FileAlreadyExistException;
import com.evrorex.mynewstand.download.NoMemoryException;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {
	/**
	 * Accepts names ending in ".pdf" or ".zip"; the directory argument is ignored.
	 */
	public FilenameFilter fileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(".pdf") || filename.endsWith(".zip");
		}
	};
	private DownloadHttpClient client;
	private request.DownloadRequest request;
	private HttpResponse response;
	/**
	 * Length in bytes of the whole file or of the current page, or -1 when the server does not
	 * give it; two-value progress updates also overwrite it.
	 */
	private long totalLength;
	/**
	 * Whole bytes per millisecond, set by updateProgress on the UI thread at most once a second
	 * and read by copyStream on the worker thread, where 0 means a stall.
	 */
	private long speed;
	private long percent;
	/**
	 * Size of the current page's part file, refreshed after each chunk by downloadPage.
	 */
	private long downloadedBytes;
	/**
	 * elapsed and lastUpdate are milliseconds since startTime; resumeOffset is how many bytes the
	 * part file already held, so progress adds it to the bytes copied in this run.
	 */
	private long startTime, elapsed, lastUpdate, resumeOffset;
	private Context context;
	private RandomAccessFile outputFile;
	/**
	 * Set only by doInBackground's typed catch blocks; handleResult treats any non-null value as
	 * failure.
	 */
	private Throwable error = null;
	private boolean cancelled = false;
	private boolean multiPage = false;
	private boolean resumable = false;
	private String name;
	private String fileName, baseUrl, folder, sourceId;
	private int pageCount;
	private URL sourceUrl;
	/**
	 * Bytes counted by the last accepted progress update: this run's copied bytes for a single
	 * file, or the current page's length in page mode.
	 */
	private long bytesDone;
	private File targetFile, partFile;
	private DownloadListener listener;
	private remote.RemoteFileFetcher fetcher;

	public DownloadTask(Context context, String baseUrl, String folder,
                        boolean multiPage, String sourceId, String pages, boolean resumable,String name,
                        DownloadListener listener) {
		fetcher = new remote.RemoteFileFetcher(context);
		File f = new File(folder);
		if(!f.exists())
			f.mkdirs();
		this.baseUrl = baseUrl;
		this.multiPage = multiPage;
		this.sourceId = sourceId;
		this.resumable = resumable;
		this.name = name;
		this.folder = folder;
		this.listener = listener;
		try{
			// A non-numeric page count becomes 0, so the page loop runs zero times and returns -1.
			this.pageCount = Integer.parseInt(pages);
		}catch(NumberFormatException e){
			this.pageCount = 0;
			e.printStackTrace();
		}

		try {
			// fileName is the last segment of URL.getFile(), which includes any query string; a
			// malformed URL falls back to "pdf".
			sourceUrl = new URL(baseUrl);
			File file = new File(sourceUrl.getFile());
			fileName = file.getName();
		} catch (Exception e) {
			fileName = "pdf";
			e.printStackTrace();
		}
		targetFile = new File(folder, fileName);
		// Bytes land in the part file first and get the final name only once complete, so an
		// existing target counts as a finished download.
		partFile = new File(folder, fileName + ".download");
		this.context = context;
	}

	/**
	 * Fetches the single file, resuming from the part file's length when one exists, and returns
	 * this run's copied bytes, or the full length when the target is already complete.
	 */
	private long downloadFile() throws NetworkErrorException,
			NoMemoryException, FileAlreadyExistException, IOException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new NetworkErrorException("Network blocked.");
		}
		client = DownloadHttpClient.newInstance("DownloadTask");
		request = new request.DownloadRequest(baseUrl);
		response = client.execute(request);
		totalLength = response.getEntity().getContentLength();
		// The length checked here comes from the first, unranged response and stays the file's
		// full size after a resume.
		if (targetFile.exists() && totalLength == targetFile.length()) {
			// File existed and not broken: handleResult reports it complete.
			return totalLength;
		} else if (partFile.exists()) {
			// Try to resume.
			request.addHeader("Range", "bytes=" + partFile.length() + "-");
			// Example: a 400-byte part file of a 1000-byte file sets resumeOffset to 400, so
			// copyStream must add 600 bytes to pass the completeness check below.
			resumeOffset = partFile.length();
			client.close();
			client = DownloadHttpClient.newInstance("DownloadTask");
			response = client.execute(request);
		}
		// Check for free memory
		long mem = StorageUtils.getAvailableSpace();
		// Only the missing bytes must fit, e.g. 600 bytes for a 1000-byte file with 400 saved; an
		// unknown length of -1 always passes.
		if (totalLength - partFile.length()> mem) {
			throw new NoMemoryException("SD card no memory.");
		}
		outputFile = new CountingFile(partFile, "rw"); // seek and write
		// The two-value form makes updateProgress store the total length rather than treat it as a
		// byte count.
		publishProgress(0, (int) totalLength);
		int copiedBytes = this
				.copyStream(response.getEntity().getContent(), outputFile);
		// A short copy is deleted so the next attempt starts from zero, while an unknown length or
		// a cancel keeps the part file for a later resume.
		if (resumeOffset + copiedBytes != totalLength && totalLength != -1
				&& !isCancelled()) {
			String filename = folder + "/" + fileName + ".download";
			File partfile = new File(filename);
			if (partfile.exists()) {
				partfile.delete();
			}
			throw new IOException("Download incomplete ");
		}

		return copiedBytes;
	}

	/**
	 * Returns 0 when the page file already exists, the page length on success, or -1 when the
	 * length is unknown, the task was cancelled or an error is recorded.
	 */
	private long downloadPage(int pageNum) throws NetworkErrorException,
			IOException {
		int len;
		// Local pages count from 0 and remote ones from 1: page 0 is saved as 0.pdf but fetched as
		// .../1.pdf. The fields are retargeted so later steps and getters refer to this page.
		fileName = new File(pageNum + ".pdf").getName();
		targetFile = new File(folder, fileName);
		partFile = new File(folder, fileName + ".download");
		if (targetFile.exists()) {
			return 0;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new NetworkErrorException("Network blocked.");
		}

		InputStream inputStream = null;
		// An empty or "empty" sourceId selects a direct HTTP fetch; any other value goes through
		// RemoteFileFetcher.
		if(sourceId.equalsIgnoreCase("") || sourceId.equalsIgnoreCase("empty")) {
			// Encoded spaces become real spaces here, and the multi-argument URI constructor below
			// quotes illegal characters, so they go out as %20 again.
			String pageUrl = baseUrl.replace("%20", " ") + "/" + (pageNum + 1) + ".pdf";

			if (partFile.exists()) {
				resumeOffset = partFile.length();
			}
			URL url;
			try {
				url = new URL(pageUrl);
				URI uri = new URI(url.getProtocol(), url.getUserInfo(),
						url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				url = uri.toURL();
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The HEAD request only supplies the length; the body is read by a separate
				// openStream call on the final URL.
				conn.setRequestMethod("HEAD");
				if(partFile.exists())
					conn.setRequestProperty("Range", "bytes=" + partFile.length() + "-");
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30*1000);
				conn.connect();
				// Only one permanent redirect is followed by hand, and the length then comes from
				// the Location target.
				if(conn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM){
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					url = new URL(location);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("HEAD");
					conn.setInstanceFollowRedirects(false);
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30*1000);
					conn.connect();
				}
				inputStream = new BufferedInputStream(url.openStream());
				// -1 when the server sends no Content-Length.
				totalLength = conn.getContentLength();
				conn.disconnect();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
		}else {
			try {
				inputStream = fetcher.openStream(
						sourceId,baseUrl + "/" + (pageNum + 1) + ".pdf");
				totalLength = fetcher.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown after logging so doInBackground sees the failure.
				throw e;
			}
		}
		if (targetFile.exists() && totalLength == targetFile.length()) {
			// File existed and not broken.
			publishProgress(pageNum);
			return 0;
		} else {
			// The part file is rewritten from its start; each 8 KB chunk refreshes downloadedBytes
			// and posts the page index as a one-value update.
			try (OutputStream os = new FileOutputStream(partFile)) {
				byte[] buf = new byte[8192];
				while ((len = inputStream.read(buf)) != -1) {
					os.write(buf, 0, len);
					downloadedBytes = partFile.length();
					publishProgress(pageNum);
				}
			}
			// A page of unknown length stays a part file, and the -1 result stops the page loop.
			if (totalLength != -1 && !cancelled && error == null) {
				partFile.renameTo(targetFile);
				inputStream.close();
				if(!sourceId.equalsIgnoreCase("") && !sourceId.equalsIgnoreCase("empty")) {
					fetcher.close();
				}
				// Pages done so far, so the last page reports count == pageCount.
				publishProgress(pageNum + 1);
				return totalLength;
			} else {
				return -1;
			}
		}
	}

	/**
	 * RandomAccessFile that adds the size of each block written through write(byte[], int, int) to
	 * writtenBytes.
	 */
	private final class CountingFile extends RandomAccessFile {
		private int writtenBytes = 0;

		public CountingFile(File file, String mode)
				throws FileNotFoundException {

			super(file, mode);

		}

		@Override

		public void write(byte[] buffer, int offset, int count)

				throws IOException {

			super.write(buffer, offset, count);

			writtenBytes = writtenBytes + count;

		}
	}

	/**
	 * Appends the stream to the end of the file and returns the bytes copied in this call, or -1
	 * if either argument is null. It stops at end of stream or on cancel and closes the client,
	 * both streams and the file in every case.
	 */
	public int copyStream(InputStream from, RandomAccessFile to)

			throws NetworkErrorException, IOException {

		if (from == null || to == null) {

			return -1;

		}

		byte[] buf = new byte[50 * 1024];

		int total = 0;

		int count;
		long waitTime = -1;
		BufferedInputStream entityInputStream = new BufferedInputStream(from,
				buf.length);

		try {
			// Seeking to the current end appends after bytes kept from an earlier run; the update
			// clause adds each chunk to total after the body has used it.
			for (to.seek(to.length()); !isCancelled(); total = total + count) {
				count = entityInputStream.read(buf, 0, buf.length);
				if (count == -1)
					break;
				to.write(buf, 0, count);
				// Posts the running total including this chunk, e.g. 51200 after the first full 50
				// KB read.
				publishProgress(total + count);
				if (!NetworkUtils.isNetworkAvailable(context)) {
					throw new NetworkErrorException("Network blocked.");
				}
				// Check for waiting too long.
				if (speed == 0) {
					if (waitTime <= 0)
						waitTime = System.currentTimeMillis();
					else if (System.currentTimeMillis() - waitTime > DateUtils.MINUTE_IN_MILLIS * 0.5)
						throw new ConnectTimeoutException("connection time out.");
				}
				else waitTime = -1;
			}
		} finally {
			if (client != null)
				client.close();
			client = null;
			// try to close everything.
			to.close();
			entityInputStream.close();
			from.close();
		}

		return total;

	}

	/**
	 * A multi-page run returns the last page's result, -1 from the first page that fails, or 1 if
	 * cancelled between pages. A generic Exception leaves error null and returns -1.
	 */
	@Override
	protected Long doInBackground(Void... params) {
		long result = -1;
		try {
			if(multiPage){
				for (int i = 0; i < pageCount; i++) {
					Thread.sleep(100);
					AppLog.verbose("files", "download page count " + i);
					if(!isCancelled()){
						result = downloadPage(i);
						if (result == -1)
							break;
					}else{
						return Long.valueOf(1);
					}
				}
				return result;
			}
			return downloadFile();
		} catch (NetworkErrorException e) {
			error = e;
			e.printStackTrace();
		} catch (FileAlreadyExistException e) {
			error = e;
			e.printStackTrace();
		} catch (NoMemoryException e) {
			error = e;
			e.printStackTrace();
		} catch (IOException e) {
			error = e;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Closed here as well because downloadFile can fail before copyStream runs and closes
			// it.
			if (client != null) {

				client.close();

			}

		}
		return result;

	}

	public String getSourceId(){
		return this.sourceId;
	}
	public long getPercent() {
		return percent;
	}

	/**
	 * Adds the bytes saved before this run, so a resumed single file reports what is on disk.
	 */
	public long getDownloadedBytes() {
		return bytesDone + resumeOffset;
	}

	public long getSpeed() {
		return speed;
	}
	public String getFolder(){
		return this.folder;
	}
	public String getPageCount(){
		return String.valueOf(this.pageCount);
	}
	public String getName(){
		return this.name;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public boolean isMultiPage() {
		return this.multiPage;
	}
	public boolean isStopped(){
		return this.cancelled;
	}

	@Override

	public void onCancelled() {

		super.onCancelled();

		// isStopped and handleResult read this flag. The page loop and copyStream poll
		// isCancelled(), which cancel() sets at once.
		cancelled = true;

	}

	@Override

	protected void onPostExecute(Long result) {

		handleResult(result);

	}

	@Override
	protected void onPreExecute() {
		startTime = System.currentTimeMillis();
		// lastUpdate starts at about 0, so the first one-value update is accepted once elapsed
		// passes one second.
		lastUpdate = System.currentTimeMillis() - startTime;
		if (listener != null) {
			listener.onStart(this);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		updateProgress(value);
	}

	public boolean isResumable() {
		return resumable;
	}

	/**
	 * A -1 result, a cancel or a recorded error goes to onError, whose error may be null;
	 * otherwise the part file is renamed to the target, which does nothing when no part file
	 * exists.
	 */
	protected void handleResult(Long result) {

		if (result == -1 || cancelled || error != null) {

			if (listener != null) {

				listener.onError(this, error);

			}

		} else {

			partFile.renameTo(targetFile);

			if (listener != null) {

				listener.onComplete(this);

			}

			// Posts the length again as a two-value update, which updateProgress stores in
			// totalLength.
			publishProgress(0, (int) totalLength);

		}

	}

	/**
	 * Two values carry a total length; one value carries a page number or a byte count. One-value
	 * updates are throttled to one a second, and since elapsed is refreshed after the check, each
	 * check uses the time of the previous update.
	 */
	protected void updateProgress(Integer... value) {
		if (value != null) {
			if (value.length > 1) {
				totalLength = value[1];
				// An unknown total of -1 is reported to the listener as an error at once.
				if (totalLength == -1 && listener != null) {
					listener.onError(this, error);
				}
			} else {
				if (elapsed > lastUpdate + 1000) {
					if (multiPage) {
						// In page mode bytesDone is the current page's length, so speed below is
						// that length over the whole elapsed time.
						bytesDone = totalLength;
						File f = new File(folder);
						if(!f.exists())
							f.mkdirs();
						// Any exception here, such as division by zero when pageCount is 0, is
						// only logged, and speed and onProgress still follow.
						try {
						int count = value[0];
						// Example: with 4 pages, count 1 and 500 of 1000 bytes fetched,
						// downloadPercent is 25, each page is worth 25, and totalProgress is 0.5 *
						// 25 + 25 = 37.
						int downloadPercent = (count * 100) / pageCount;
						float currentPagePercent = (100 / (float) pageCount);
						int totalProgress = (int) ((float) downloadedBytes / totalLength * currentPagePercent
								+ downloadPercent);
						// percent moves up by the finer estimate only; otherwise it falls back to
						// whole finished pages.
						if (totalProgress > percent) {
							percent = totalProgress;
							Log.i("download_percent", String.valueOf(totalProgress));
						}
						else
							percent = downloadPercent;
						AppLog.verbose("download", "file count : " + count);
							// downloadPage posts pageNum + 1 after the last page, so a multi-page
							// run reports completion here, and cancel(true) keeps the task from
							// also finishing through onPostExecute.
							if (count == pageCount) {
							percent = 100;
							cancel(true);
							listener.onComplete(this);
						}
						} catch (Exception e) {
							AppLog.verbose("download", "downloadPercent : " + percent);
						}
						AppLog.verbose("download", "downloadPercent : " + percent);
						speed = bytesDone / elapsed;
						if (listener != null)
							listener.onProgress(this);
						lastUpdate = elapsed;
					} else {

						int i = value[0];
						bytesDone = i;
						// Example: resumeOffset 400, 100 bytes copied this run and totalLength
						// 1000 give percent 50.
						percent = ((i + resumeOffset) * 100) / totalLength;
						speed = i / elapsed;
						if (listener != null)
							listener.onProgress(this);
						lastUpdate = elapsed;
					}

				}
				elapsed = System.currentTimeMillis() - startTime;
			}
		}

	}

}
