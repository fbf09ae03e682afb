/*
 * Contract for a binary file attached to an attribute: its id and type, display data, location on
 * disk, ordering and a deleted flag. Path, file name, sequence and the deleted flag are the only
 * values callers can set.
 */
package ZallaTia.Common.Files;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * Plik binarny (zdjęcie, dokument) z atrybutu: nazwa, typ, ścieżka, miniatura, kolejność i
 * oznaczenie usunięcia.
 */
public interface IBinaryFile {
    Integer getBinaryFileId();
    int getTypeId();
    BinaryFileType getBinaryFileType();
    String getName();
    String getDescription();
    Integer getSize();
    String getFileType();
    String getPath();
    void setPath(String path);
    String getFileName();
    void setFileName(String fileName);
    int getSequence();
    void setSequence(Integer sequence);
    Bitmap getThumbnail();
    Date getCreationDate();
    String getBinaryFileExtraInfo();
    boolean isExternalFile();
    boolean isDeleted();
    void setIsDeleted(boolean isDeleted);
    void updateDeletedMarker() throws Exception;
}
