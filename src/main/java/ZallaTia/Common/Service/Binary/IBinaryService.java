package ZallaTia.Common.Service.Binary;

import android.graphics.Bitmap;

/**
 * Dostarcza obraz o podanym identyfikatorze (np. ikonę kafelka).
 */
public interface IBinaryService {
    Bitmap getBitmap(int binaryId);
}
