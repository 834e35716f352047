package io.presage.utils;

/**
 * Stand-in for the Presage ad service's callback interface, which is not rebuilt here.
 */
public interface IADHandler {

    void onAdFound();

    void onAdNotFound();

    void onAdClosed();
}
