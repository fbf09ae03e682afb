/*
 * Lazily created singleton that keeps a context for file access. initailize has to be called
 * before getFilesDirectory, which reads that context.
 */
package ZallaTia.Common.Service.File;

import android.content.Context;

import java.io.File;

/**
 * Dostęp do plików aplikacji; inicjalizowany kontekstem aplikacji przy jej starcie.
 */
public class FileService {

    private static volatile FileService _instance;

    private Context _context;

    public static FileService getInstance() {
        if (_instance == null) {
            synchronized (FileService.class) {
                if (_instance == null) {
                    _instance = new FileService();
                }
            }
        }
        return _instance;
    }

    private FileService() {
    }

    public synchronized void initailize(Context context) {
        // The application context lives as long as the process, unlike an activity passed in. The
        // given context is stored only when it has no application context.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized File getFilesDirectory() {
        return _context.getFilesDir();
    }
}
