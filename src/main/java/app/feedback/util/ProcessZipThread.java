/*
 * Worker thread that, after a successful cloud download, unpacks and records the listener's
 * archive.
 */
package app.feedback.util;

class ProcessZipThread
extends Thread {

	final DownloadListener listener;

	ProcessZipThread(DownloadListener downloadlistener) {
		super();
		listener = downloadlistener;
	}

	@Override
	public void run() {
		InsightUtil.processDownloadedZip(listener.context, listener.file, listener.insightId);
	}
}
