package pl.zallatia.android.wapromobile.synchronize;

/**
 * Wynik zapytania do usługi sieciowej.
 */
public interface OnWebServiceResponse {
    void onOk() throws Exception;

    void onError(String errorMessage) throws Exception;
}
