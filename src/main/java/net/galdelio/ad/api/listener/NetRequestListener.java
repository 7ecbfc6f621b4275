/*
 * Receives a network request's result: response text or error message.
 */
package net.galdelio.ad.api.listener;

public interface NetRequestListener {

    void onError(String errMsg);

    void onSuccess(String response);
}
