/*
 * Represents one binary attribute value, such as a photo, that works both as a single binary file
 * and as a photo collection that holds at most itself. The field constructor loads stored data.
 * createNewPhotoFile copies a picked PhotoFile's type, thumbnail, size, path, file name and
 * compression format into the object, sets the value and copy flags, and revives a Deleted entity.
 * Deletion only switches the entity state, through deletePhotoFile, updateDeletedMarker or
 * setIsDeleted. Changes are reported through the base class's onPropertyChange and modified, and
 * createNewPhotoFile also calls the one registered OnAttributeValueChanged listener.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Controller.Photo.PhotoFile
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Files.BinaryFileTools
import ZallaTia.Common.Files.BinaryFileType
import ZallaTia.Common.Files.IBinaryFile
import ZallaTia.Controls.PhotoEdit.IPhotoFileCollection
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import java.util.Date

class AttributeBinaryValue(entity: Entity?) : BasePersistanceEntityElement(entity), IBinaryFile, IPhotoFileCollection{
	private var _attributeBinaryValueId: Int? = null
	private var _description: String? = null
	private var _fileType: String? = null
	private var _size: Int? = null
	private var _name: String? = null
	private var _thumbnail: Bitmap? = null
	private var _hasValue = false
	private var _path: String? = null
	private var _fileName: String? = null
	private var _doCopy = false
	private var _compressFormat: CompressFormat? = null
	private var _createDate: Date? = null
	private var _sequence = 0
	private var _onValueChanged: OnAttributeValueChanged? = null

	/**
	 * Delegates to the primary constructor with the companion's single Entity, so every instance
	 * built here shares that Entity object; path, file name, compression format and the copy flag
	 * keep their defaults.
	 */
	constructor(id: Int?, description: String?, fileType: String?, size: Int?, name: String?, bitmap: Bitmap?, hasValue: Boolean, createDate: Date?, sequence: Int) : this(_entity) {
		_attributeBinaryValueId = id
		_description = description
		_fileType = fileType
		_size = size
		_name = name
		_thumbnail = bitmap
		_hasValue = hasValue
		_createDate = createDate
		_sequence = sequence
	}

	fun getAttributeBinaryValueId(): Int? {
		return _attributeBinaryValueId
	}

	override fun getDescription(): String? {
		return _description
	}

	fun getCreateDate(): Date? {
		return _createDate
	}

	fun setAttributeValueBinaryId(attributeValueBinaryId: Int?) {
		_attributeBinaryValueId = attributeValueBinaryId
		onPropertyChange("AttributeValueBinaryId", attributeValueBinaryId)
		// The Collection change is raised too, because getCollection's result depends on this id.
		onPropertyChange("Collection", getCollection())
		modified()
	}

	override fun getCollection(): List<IBinaryFile> {
		val result: MutableList<IBinaryFile> = ArrayList(1)
		// Returns either this object alone or an empty list; a null id also passes the != 0 test,
		// so only hasValue false together with id 0 gives an empty list.
		if (hasValue() || _attributeBinaryValueId != 0) result.add(this)
		return result
	}

	fun hasValue(): Boolean {
		return _hasValue
	}

	override fun createNewPhotoFile(file: PhotoFile?, name: String?, fileName: String?, sequence: Int?): IBinaryFile {
		setName(name)
		setFileType(file!!.fileType)
		setSequence(sequence)
		setThumbnail(file.thumbnail)
		setSize(file.fileSize.toInt())
		setPath(file.path)
		setFileName(file.fileName)
		setCompressFormat(file.compressFormat)
		setHasValue(true)
		setDoCopy(true)
		// Brings a deleted value back: id 7 or a null id becomes Changed, and id 0 becomes New,
		// the same rule setIsDeleted(false) uses.
		if (state === EntityState.Deleted && (getAttributeBinaryValueId() == null || getAttributeBinaryValueId() != 0)) {
			setState(EntityState.Changed)
		} else if (state === EntityState.Deleted) {
			setState(EntityState.New)
		}
		modified()
		notifyValueChanged()
		return this
	}

	fun notifyValueChanged() {
		if (_onValueChanged != null) {
			// The listener receives null, not the new value, so it has to read what changed from
			// this object.
			_onValueChanged!!.valueChanged(null)
		}
	}

	fun setOnValueChanged(onValueChanged: OnAttributeValueChanged?) {
		// A null argument is ignored, so a listener that has been set cannot be removed through
		// this method.
		if (onValueChanged != null) {
			_onValueChanged = onValueChanged
		}
	}

	fun isDoCopy(): Boolean {
		return _doCopy
	}

	fun setDoCopy(doCopy: Boolean) {
		_doCopy = doCopy
	}

	private fun setHasValue(hasValue: Boolean) {
		_hasValue = hasValue
	}

	private fun setFileType(value: String?) {
		_fileType = value
		onPropertyChange("FileType", _fileType)
		modified()
	}

	private fun setName(name: String?) {
		_name = name
		onPropertyChange("Name", _name)
		modified()
	}

	override fun deletePhotoFile(photoFile: IBinaryFile) {
		// The argument is ignored because the only file this collection holds is this object.
		setState(EntityState.Deleted)
		modified()
	}

	override fun updateDeletedMarker() {
		setState(EntityState.Deleted)
		modified()
	}

	override fun getName(): String? {
		return _name
	}

	override fun getSize(): Int? {
		return _size
	}

	override fun getThumbnail(): Bitmap? {
		return _thumbnail
	}

	override fun getFileType(): String? {
		return _fileType
	}

	override fun isDeleted(): Boolean {
		return state === EntityState.Deleted
	}

	override fun setIsDeleted(isDeleted: Boolean) {
		if (isDeleted) {
			setState(EntityState.Deleted)
		} else if (state === EntityState.Deleted) {
			// Un-deleting with id 0 gives New, and any other id, null included, gives Changed;
			// setIsDeleted(false) leaves a state other than Deleted as it is.
			setState(if (getAttributeBinaryValueId() == 0) EntityState.New else EntityState.Changed)
		}
	}

	override fun getPath(): String? {
		return _path
	}

	override fun setPath(path: String?) {
		_path = path
	}

	override fun getFileName(): String? {
		return _fileName
	}

	override fun setFileName(fileName: String?) {
		_fileName = fileName
	}

	override fun getSequence(): Int {
		return _sequence
	}

	override fun setSequence(index: Int?) {}
	val compressFormat: CompressFormat?
		get() = _compressFormat

	private fun setCompressFormat(value: CompressFormat?) {
		_compressFormat = value
	}

	override fun isExternalFile(): Boolean {
		return false
	}

	override fun isMultiPhoto(): Boolean {
		return false
	}

	override fun isReadOnly(): Boolean {
		return false
	}

	override fun isRequired(): Boolean {
		return false
	}

	fun setThumbnail(thumbnail: Bitmap?) {
		_thumbnail = thumbnail
		onPropertyChange("Thumbnail", _thumbnail)
		modified()
	}

	protected fun setSize(size: Int) {
		_size = size
	}

	override fun getBinaryFileId(): Int? {
		return getAttributeBinaryValueId()
	}

	override fun getBinaryFileType(): BinaryFileType {
		// BinaryFileTools maps the stored file type string on every call; nothing is cached.
		return BinaryFileTools.getBinaryFileType(getFileType())
	}

	override fun getCreationDate(): Date? {
		return _createDate
	}

	override fun getBinaryFileExtraInfo(): String? {
		return null
	}

	override fun getTypeId(): Int {
		return EntityType.BinaryAttributeValue.value
	}

	fun persistSync() {
		// Runs the base class doPersist directly, on the calling thread.
		doPersist()
	}

	companion object {
		private val _entity = Entity(EntityType.BinaryAttributeValue.value)
	}
}
