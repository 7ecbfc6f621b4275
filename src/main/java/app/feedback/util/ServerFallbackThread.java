/*
 * Worker thread that retries a failed cloud download over HTTP, using the listener's context,
 * server URL and id.
 */
package app.feedback.util;

class ServerFallbackThread extends Thread {

	final DownloadListener listener;

	ServerFallbackThread(DownloadListener downloadlistener) {
		super();
		listener = downloadlistener;
	}

	@Override
	public void run() {
		InsightUtil.downloadFromServer(listener.context, listener.serverUrl, listener.insightId);
	}
}
