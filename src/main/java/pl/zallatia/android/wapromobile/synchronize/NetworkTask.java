package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.SQLite3.SQLite3;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Zadanie w tle dla okna synchronizacji. UsersList: lista użytkowników systemu do wyboru przez
 * superużytkownika; kod nie podaje adresu usługi listy użytkowników, więc lista pochodzi z
 * użytkowników (dbo_User), których serwer replikacji przysłał do bazy urządzenia. Wynik trafia do
 * OnWebServiceResponse w wątku głównym: onOk albo onError z komunikatem.
 */
public class NetworkTask extends AsyncTask<NetworkTask.TaskType, Void, String> {

    public enum TaskType {
        UsersList
    }

    private final OnWebServiceResponse _listener;
    private final boolean _reportErrors;
    private final List<UserIdentity> _usersList = new ArrayList<UserIdentity>();

    public NetworkTask(OnWebServiceResponse listener, boolean reportErrors) {
        _listener = listener;
        _reportErrors = reportErrors;
    }

    public List<UserIdentity> getUsersList() {
        return _usersList;
    }

    @Override
    protected String doInBackground(TaskType... tasks) {
        try {
            for (TaskType task : tasks) {
                if (task == TaskType.UsersList) {
                    readUsers();
                }
            }
            return _usersList.isEmpty() ? "Brak użytkowników do wyboru." : null;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    private void readUsers() {
        SQLite3 database = SQLite3.getInstance();
        long statement = database.prepareStatement("SELECT Login, Name FROM dbo_User WHERE Login IS NOT NULL ORDER BY Name");
        try {
            while (database.nextStep(statement)) {
                _usersList.add(new UserIdentity(database.getStringValue(statement, 0), database.getStringValue(statement, 1)));
            }
        } finally {
            database.closeStatement(statement);
        }
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        try {
            if (errorMessage == null) {
                _listener.onOk();
            } else if (_reportErrors) {
                _listener.onError(errorMessage);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
