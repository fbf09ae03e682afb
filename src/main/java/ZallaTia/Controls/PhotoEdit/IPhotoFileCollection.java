package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Files.IBinaryFile;

import java.util.List;

/**
 * Zbiór zdjęć edytowanych w kontrolce zdjęć: jego pliki, dodanie nowego zdjęcia, usunięcie.
 */
public interface IPhotoFileCollection {
    List<IBinaryFile> getCollection();

    IBinaryFile createNewPhotoFile(PhotoFile file, String name, String fileName, Integer sequence);

    void deletePhotoFile(IBinaryFile photoFile);

    void updateDeletedMarker();

    boolean isMultiPhoto();

    boolean isReadOnly();

    boolean isRequired();
}
