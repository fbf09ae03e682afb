/*
 * Saves the database file to a backup folder under the application root and restores it from
 * there. getDumpFile gives the single backup path, named after the database, so each dump
 * overwrites the last one. dumpDatabase reports success or failure as a translated message instead
 * of throwing, while revertDatabase throws.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;

/**
 * Kopia bazy danych w folderze aplikacji (WAPROMobile/Kopia bazy) i jej przywracanie.
 */
public class DatabaseDumper {

    private static final String DumpFolder = "Kopia bazy";

    public static File getDumpFile(Context context) {
        File folder = new File(Configuration.getApplicationRootDirectory(context), DumpFolder);
        // Creates the folder on first use; the mkdirs result is not checked, so a failure shows up
        // later when the copy opens the file.
        if (!folder.exists())
            folder.mkdirs();
        return new File(folder, Configuration.getDatabaseName());
    }

    /**
     * Kopiuje plik bazy do folderu kopii; zwraca komunikat dla użytkownika.
     */
    public static String dumpDatabase(Context context) {
        try {
            File dst = getDumpFile(context);
            copyFile(DatabaseInitializer.getDatabaseFile(context), dst);
            return Dictionary.getInstance().translate("", "Kopia bazy danych zapisana w " + dst.getAbsolutePath(), ContextType.UserMessage);
        } catch (IOException ex) {
            return Dictionary.getInstance().translate("", "Nie udało się zapisać kopii bazy danych: " + ex.getMessage(), ContextType.UserMessage);
        }
    }

    /**
     * Zastępuje bazę ostatnią kopią; połączenie jest zamykane, następne zapytanie otwiera
     * przywróconą bazę.
     */
    public static void revertDatabase(Context context) throws Exception {
        File src = getDumpFile(context);
        if (!src.exists())
            throw new IOException(Dictionary.getInstance().translate("", "Brak kopii bazy danych " + src.getAbsolutePath(), ContextType.Error));
        // The connection is destroyed before the copy, so the file is not overwritten under an
        // open connection; the next query opens the restored file.
        DataBaseManager.getInstance(context).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
        copyFile(src, DatabaseInitializer.getDatabaseFile(context));
    }

    private static void copyFile(File source, File destination) throws IOException {
        // FileOutputStream truncates the destination, and transferFrom copies the source's full
        // size from position 0 in one call.
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(destination)) {
            FileChannel src = in.getChannel();
            out.getChannel().transferFrom(src, 0, src.size());
        }
    }
}
