package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Operacje na plikach: kopiowanie, istnienie, ścieżka pliku wskazanego przez Uri, poprawna nazwa.
 */
public class FileManager {

    public static void copyFile(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
        }
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Ścieżka w systemie plików dla Uri "file:" albo "content:" (kolumna _data); dla dokumentu bez
     * kolumny _data (okno wyboru plików systemu) ścieżka z Uri; null dla innych Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            } catch (Exception e) {
                // dostawca dokumentów nie zna kolumny _data
            }
            return uri.getPath();
        }
        return null;
    }

    /**
     * Zastępuje znaki niedozwolone w nazwach plików (\ / : * ? " < > |) podkreśleniem.
     */
    public static String validateFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }
}
