package ZallaTia.Common.Exception;

/**
 * Powiadamia użytkownika o błędzie (ExceptionHandler.showErrorMessage).
 */
public interface IErrorNotify {
    void showErrorNotification(String title, String message);
}
