/*
 * Resolves and creates external-file directories by name under three roots: a public root, a temp
 * subtree inside it, and a cache root. It also moves or deletes files between them. One shared
 * instance holds the roots, so initialize must run before any directory method. Files written into
 * temp/<name> are moved into <name> by commitFiles. commitDeleteFiles deletes the files on the
 * pending list and empties it, while clearFilesToDelete only empties it.
 */
package ZallaTia.Common.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Katalogi plików zewnętrznych (multimediów) według nazwy tabeli lub typu: katalog główny w
 * plikach aplikacji, katalog tymczasowy na pliki pobierane w replikacji (przenoszone do głównego
 * przez commitFiles) i katalog w pamięci podręcznej zewnętrznej.
 */
public class ExternalFileManager {

    /**
     * Subdirectory of the public root that holds one temp folder for each target directory name.
     */
    private static final String TempDirectoryName = "temp";

    private static volatile ExternalFileManager _instance = null;

    private File _publicDirectory;
    private File _privateDirectory;
    private final List<File> _filesToDelete = new ArrayList<File>();

    public static ExternalFileManager getInstance() {
        if (_instance == null) {
            synchronized (ExternalFileManager.class) {
                if (_instance == null) {
                    _instance = new ExternalFileManager();
                }
            }
        }
        return _instance;
    }

    private ExternalFileManager() {
    }

    /**
     * privateDirectory może być null (brak pamięci zewnętrznej); wtedy pamięć podręczna leży w
     * katalogu publicznym.
     */
    public synchronized void initialize(File publicDirectory, File privateDirectory) {
        _publicDirectory = publicDirectory;
        _privateDirectory = privateDirectory;
    }

    /**
     * Every directory getter calls mkdirs first. The mkdirs result is ignored, so the directory
     * exists afterwards only if creation succeeded or it was already there.
     */
    public File getDirectory(String name) {
        return ensure(new File(_publicDirectory, name));
    }

    public File getTempDirectory(String name) {
        return ensure(new File(new File(_publicDirectory, TempDirectoryName), name));
    }

    public File getExternalCacheDirectory(String name) {
        return ensure(new File(_privateDirectory != null ? _privateDirectory : _publicDirectory, name));
    }

    public File getFileByFileName(File directory, String fileName) {
        return new File(directory, fileName);
    }

    /**
     * Przenosi pliki z katalogów tymczasowych do katalogów głównych (zastępując istniejące).
     */
    public synchronized void commitFiles() {
        // listFiles returns null when the temp root does not exist; in that case nothing is moved.
        File[] tempDirectories = new File(_publicDirectory, TempDirectoryName).listFiles();
        if (tempDirectories == null) {
            return;
        }
        // Each child of the temp root is treated as a temp folder. A plain file there makes
        // listFiles return null and is skipped.
        for (File tempDirectory : tempDirectories) {
            File[] files = tempDirectory.listFiles();
            if (files == null) {
                continue;
            }
            // The target directory takes the temp folder's name, so temp/photos/a.jpg moves to
            // photos/a.jpg.
            File directory = getDirectory(tempDirectory.getName());
            for (File file : files) {
                File target = new File(directory, file.getName());
                // Deleting the target first lets renameTo take its place, because a rename can
                // fail when the target exists. renameTo's result is ignored, so a move that fails
                // leaves the file in temp.
                target.delete();
                file.renameTo(target);
            }
        }
    }

    public synchronized void commitDeleteFiles() {
        for (File file : _filesToDelete) {
            file.delete();
        }
        _filesToDelete.clear();
    }

    public synchronized void clearFilesToDelete() {
        _filesToDelete.clear();
    }

    /**
     * Usuwa wszystkie pliki zewnętrzne (katalog publiczny i pamięć podręczną).
     */
    public synchronized void clearExternalFiles() {
        // The temp subtree lies inside the public root, so it is cleared as well. The two roots
        // themselves are kept.
        deleteContent(_publicDirectory);
        deleteContent(_privateDirectory);
    }

    private static void deleteContent(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents are deleted first because File.delete removes a directory only when it is
            // empty.
            if (file.isDirectory()) {
                deleteContent(file);
            }
            file.delete();
        }
    }

    private static File ensure(File directory) {
        directory.mkdirs();
        return directory;
    }
}
