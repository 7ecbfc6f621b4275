/*
 * Handles the end of a cloud-storage download of one insight archive: it reports the outcome
 * twice, plainly and prefixed with the id, then starts a thread that either unpacks the archive or
 * retries over HTTP.
 */
package app.feedback.util;

import android.content.Context;

import java.io.File;

final class DownloadListener
implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {

	/**
	 * These fields are read directly by ProcessZipThread and ServerFallbackThread.
	 */
	final Context context;
	final int insightId;
	final File file;
	final String serverUrl;

	DownloadListener(Context context, int insightId, File file, String serverUrl) {
		this.context = context;
		this.insightId = insightId;
		this.file = file;
		this.serverUrl = serverUrl;
	}

	@Override
	public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> task) {
		if(task.isSuccessful()) {
			FeedbackSender.reportStatus(context, "InsightUtil", "download-success");
			FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(insightId).append("-download-success").toString());
			(new ProcessZipThread(this)).start();
		} else {
			FeedbackSender.reportStatus(context, "InsightUtil", "download-failed");
			FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(insightId).append("-download-failed").toString());
			// An empty serverUrl means there is no fallback, so the failure is final.
			if(!serverUrl.equals("")) {
				(new ServerFallbackThread(this)).start();
			}
		}
	}
}
