/*
 * Gives components one interface to an activity. It covers the Android calls for context,
 * resources and starting activities, the ids of the containers that components place views in,
 * title, subtitle and toast output, and setters for the callbacks used on results, the back key
 * and lifecycle changes.
 */
package ZallaTia.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

/**
 * Okno aplikacji (BaseActivity): identyfikatory kontenera okna, widok treści, tytuł i podtytuł,
 * komunikaty, obsługa przycisku wstecz, wyników i stanu aktywności.
 */
public interface IActivity {
    void finish();
    Context getApplicationContext();
    ContentResolver getContentResolver();
    Resources getResources();
    void startActivity(Intent intent);
    /**
     * requestCode is passed back to OnActivityResult.closed, which lets the caller match a result
     * to its request.
     */
    void startActivityForResult(Intent intent, int requestCode);
    void setWindowTitle(String title);
    void setIgnoreBackKey(boolean value);
    void setHideHomeMenuItem(boolean value);
    void setOnActivityResult(OnActivityResult value);
    void setOnBackButtonPressed(OnBackButtonPressed value);
    void setOnActivityStateChanged(OnActivityStateChanged value);
    int getContainerId();
    int getContainerBaseViewId();
    int getUniqueContainerId();
    int getCommandContainerId();
    int getUniqueCommandContainerId();
    View getContentView();
    int getOrientation();
    void setSubtitle(String subtitle);
    void showToast(String message);
    void setSuccess(boolean value);
}
