/*
 * Shows the server manager's server names as a list dialog. Picking one stores it as the selected
 * server, saves the manager and then notifies the optional listener. clearConfig removes the
 * selection and saves. Title and cancel text must be set before show, since they are read when the
 * dialog is built.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Wybór serwera (systemu) replikacji z listy menedżera serwerów. Wybrany serwer zostaje zapisany
 * jako wybrany i przekazany do OnSynchronizationServerSet.
 */
public class SynchronizationConfigDialog {
    private final Context _context;
    private final ISynchronizationServerManager _serverManager;
    private OnSynchronizationServerSet _onSynchServerSet;
    private String _title;
    private String _cancelButtonText;

    public SynchronizationConfigDialog(Context context, ISynchronizationServerManager serverManager) {
        _context = context;
        _serverManager = serverManager;
    }

    public void setOnSynchServerSet(OnSynchronizationServerSet listener) {
        _onSynchServerSet = listener;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setCancelButtonText(String text) {
        _cancelButtonText = text;
    }

    /**
     * Usuwa wybór serwera.
     */
    public void clearConfig() {
        // Saved immediately, so the cleared selection persists.
        _serverManager.setSelectedServer(null);
        _serverManager.save();
    }

    public void show() {
        // Names are taken in index order, so the clicked position maps back to the same server
        // through getServer.
        String[] names = new String[_serverManager.count()];
        for (int i = 0; i < names.length; i++) {
            names[i] = _serverManager.getServer(i).getName();
        }

        new AlertDialog.Builder(_context)
                .setTitle(_title)
                .setItems(names, (dialog, which) -> {
                    SynchronizationServerInfo server = _serverManager.getServer(which);
                    _serverManager.setSelectedServer(server);
                    _serverManager.save();
                    // Listener errors are handled here after the selection is already saved, so
                    // they do not undo it.
                    try {
                        if (_onSynchServerSet != null)
                            _onSynchServerSet.serverSet(server);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                })
                .setNegativeButton(_cancelButtonText, null)
                .show();
    }
}
