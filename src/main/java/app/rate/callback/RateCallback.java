/*
 * Events a rating dialog reports: shown, feedback, submission, cancel, dismiss and errors.
 */
package app.rate.callback;

public interface RateCallback {

    void onRateShown();

    void onFeedbackSent(String feedback, String email, String content);

    void onError(Throwable throwable);

    void onRateSubmitted();

    void onCancel();

    void onDismiss();
}
