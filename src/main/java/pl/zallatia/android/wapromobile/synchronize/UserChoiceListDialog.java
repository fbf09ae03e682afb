/*
 * Lets a superuser pick the user on whose behalf data is replicated. The setters set the title,
 * cancel label, user list and listener; show opens a list dialog; after a choice the listener is
 * called and can read getSelectedUserLogin.
 */
package pl.zallatia.android.wapromobile.synchronize;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Wybór użytkownika, w imieniu którego superużytkownik replikuje dane.
 */
public class UserChoiceListDialog {
    private final Context _context;
    private List<UserIdentity> _userList = new ArrayList<UserIdentity>();
    private OnUserIdentityChoosed _onUserIdentityChoosed;
    private String _selectedUserLogin;
    private String _title;
    private String _cancelButtonText;

    public UserChoiceListDialog(Context context) {
        _context = context;
    }

    public void setOnUserIdentityChoosed(OnUserIdentityChoosed listener) {
        _onUserIdentityChoosed = listener;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setCancelButtonText(String text) {
        _cancelButtonText = text;
    }

    public void setUserList(List<UserIdentity> userList) {
        // A null list becomes an empty one, so show then opens a dialog with no entries instead of
        // failing.
        _userList = userList != null ? userList : new ArrayList<UserIdentity>();
    }

    public String getSelectedUserLogin() {
        return _selectedUserLogin;
    }

    public void show() {
        String[] names = new String[_userList.size()];
        for (int i = 0; i < names.length; i++) {
            UserIdentity user = _userList.get(i);
            // The label is "name (login)", or the bare login when the name is null; each label's
            // index equals the list index used on click.
            names[i] = user.getName() != null ? user.getName() + " (" + user.getLogin() + ")" : user.getLogin();
        }

        new AlertDialog.Builder(_context)
                .setTitle(_title)
                .setItems(names, (dialog, which) -> {
                    // The login is stored before the listener is notified, so the listener reads
                    // the new value; cancelling leaves the previous selection unchanged.
                    _selectedUserLogin = _userList.get(which).getLogin();
                    if (_onUserIdentityChoosed != null)
                        _onUserIdentityChoosed.userChoosed();
                })
                .setNegativeButton(_cancelButtonText, null)
                .show();
    }
}
