package ZallaTia.Common;

import android.content.Intent;

/**
 * Zamknięcie aktywności uruchomionej dla wyniku (onActivityResult).
 */
public interface OnActivityResult {
    void closed(int requestCode, int resultCode, Intent data) throws Exception;
}
