/*
 * Holds a signature image as a photo file that is always saved as PNG, and keeps its own entity
 * state through the overridden state getter and setter.
 */
package ZallaTia.Controls.Signature;

import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Entity.EntityState;

import android.graphics.Bitmap;

import java.util.Date;

public class SignatureFile extends PhotoFile {

	private EntityState _state;

	SignatureFile(String fileName, Bitmap image, Bitmap imageSafeCopy, String fileFormat,
			long originalSize, String note, Date createdDate) {
		// The created date is passed for both date arguments of the base constructor.
		super(fileName, image, imageSafeCopy, fileFormat, originalSize, note, createdDate, createdDate);
		// This is set after the base constructor returns, so PNG is the format left in
		// _compressFormat.
		this._compressFormat=Bitmap.CompressFormat.PNG;
	}
	
	SignatureFile() {
		super(null, null, null, null, 0, null, null, null);
	}

	@Override
	public EntityState getState() {
		return _state;
	}
	
	@Override
	public void setState(EntityState state)
	{
		this._state=state;
	}
}
