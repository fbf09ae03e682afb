package ZallaTia.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Okno aplikacji (BaseActivity): tytuł, obsługa przycisku wstecz, wyników i stanu aktywności.
 */
public interface IActivity {
    void finish();
    Context getApplicationContext();
    ContentResolver getContentResolver();
    Resources getResources();
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
    void setWindowTitle(String title);
    void setIgnoreBackKey(boolean value);
    void setHideHomeMenuItem(boolean value);
    void setOnActivityResult(OnActivityResult value);
    void setOnBackButtonPressed(OnBackButtonPressed value);
    void setOnActivityStateChanged(OnActivityStateChanged value);
}
