package pl.zallatia.android.wapromobile.synchronize;

/**
 * Wybrano użytkownika z listy (UserChoiceListDialog.getSelectedUserLogin).
 */
public interface OnUserIdentityChoosed {
    void userChoosed();
}
