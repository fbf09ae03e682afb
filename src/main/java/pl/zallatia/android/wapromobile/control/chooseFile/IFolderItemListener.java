/*
 * Callbacks for a clicked file and for a file that cannot be read.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import java.io.File;

public interface IFolderItemListener
{
    void OnCannotFileRead(File file);

    void OnFileClicked(File file);
}
