/*
 * Holds a gallery's files in insertion order and reports whether any were added.
 */
package ZallaTia.Controls.MultiRowList.ImageCollection;

import ZallaTia.Common.Files.IBinaryFile;

import java.util.ArrayList;

/**
 * Zbiór plików (zdjęć) jednej galerii, w kolejności dodania.
 */
public class BinaryFileCollection
{
    private final ArrayList<IBinaryFile> _collection = new ArrayList<>();

    public void add(IBinaryFile file)
    {
        _collection.add(file);
    }

    public boolean hasElements()
    {
        return !_collection.isEmpty();
    }

    public ArrayList<IBinaryFile> getCollection()
    {
        // Returns the internal list itself, so changes made through it change the collection.
        return _collection;
    }
}
