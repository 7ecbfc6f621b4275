/*
 * Receives the outcome of initialization: success, or failure with message.
 */
package net.galdelio.ad.api.listener;

public interface InitResultListener {

    void onInitFailed(String errMsg);

    void onInitSuccess();
}
