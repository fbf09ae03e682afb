/*
 * Callback receiving the server the user picked in the configuration dialog.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * Wybrano serwer replikacji.
 */
public interface OnSynchronizationServerSet {
    void serverSet(SynchronizationServerInfo server) throws Exception;
}
