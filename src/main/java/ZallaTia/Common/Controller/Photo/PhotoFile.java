/*
 * Abstract photo record whose file data is fixed at construction. The path, both bitmaps, file
 * name, size, type and both dates are final. The compression format is a protected field that
 * subclasses may change. Subclasses supply the entity state through getState and setState.
 */
package ZallaTia.Common.Controller.Photo;

import ZallaTia.Common.Entity.EntityState;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * Zdjęcie zapisane w pliku: ścieżka, miniatura, obraz, nazwa pliku, rozmiar, typ i daty. Stan
 * encji (nowe, zmienione, usunięte) prowadzi klasa pochodna.
 */
public abstract class PhotoFile {
    private final String _path;
    private final Bitmap _thumbnail;
    private final Bitmap _value;
    private final String _fileName;
    private final long _fileSize;
    private final String _fileType;
    private final Date _creationDate;
    private final Date _modificationDate;
    /**
     * Format zapisu obrazu
     */
    protected Bitmap.CompressFormat _compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Protected, so only subclasses create instances. Values are stored as passed, without null
     * checks, so a null path or bitmap reaches the getters unchanged.
     */
    protected PhotoFile(String path, Bitmap thumbnail, Bitmap value, String fileName, long fileSize,
                        String fileType, Date creationDate, Date modificationDate) {
        _path = path;
        _thumbnail = thumbnail;
        _value = value;
        _fileName = fileName;
        _fileSize = fileSize;
        _fileType = fileType;
        _creationDate = creationDate;
        _modificationDate = modificationDate;
    }

    public String getPath() {
        return _path;
    }

    public Bitmap getThumbnail() {
        return _thumbnail;
    }

    public Bitmap getValue() {
        return _value;
    }

    public String getFileName() {
        return _fileName;
    }

    public long getFileSize() {
        return _fileSize;
    }

    public String getFileType() {
        return _fileType;
    }

    /**
     * Returns JPEG unless a subclass assigns another format to the protected field.
     */
    public Bitmap.CompressFormat getCompressFormat() {
        return _compressFormat;
    }




    public abstract EntityState getState();

    public abstract void setState(EntityState state);
}
