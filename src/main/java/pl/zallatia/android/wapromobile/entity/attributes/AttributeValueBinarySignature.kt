/*
 * Holds one signature image tied to a document as a mutable persistence element. It carries a
 * thumbnail and a full bitmap, plus metadata such as name, file type, size, path, compression
 * format and a lack reason. Every instance built with the full constructor shares a single Entity
 * descriptor created once in the companion object. The one-argument constructor lets a caller
 * supply its own Entity instead.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import android.graphics.Bitmap
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AttributeValueBinarySignature : BasePersistanceEntityElement {

    companion object {
        /**
         * Created once and shared by every instance made through the full constructor, so all of
         * them report the same entity type to the base class.
         */
        private val _entity = Entity(EntityType.AttributeValueBinarySignature.value)
    }

    var attributeValueBinarySignatureId: Int? = null
    var documentId: Int? = null
    /**
     * Without these annotations Kotlin would expose the accessors to Java as isFinancialDocument
     * and setFinancialDocument.
     */
    @get:JvmName("getIsFinancialDocument")
    @set:JvmName("setIsFinancialDocument")
    var isFinancialDocument: Int? = null
    var signatureAssignmentId: Int? = null
        /**
         * Only this class can reassign it, so outside code must pass the assignment id through the
         * full constructor.
         */
        private set
    var sequence: Int? = null
    var name: String? = null
    var description: String? = null
    var fileType: String? = null
    var size: Int? = null
    var thumbnail: Bitmap? = null //miniaturka
    var value: Bitmap? = null     //zdjcie
    var createDate: Date? = null
    var path: String? = null
    var compressFormat: Bitmap.CompressFormat? = null
    var lackReason: String? = null
    var isDoCopy: Boolean = false
    var isCustomerSignature: Boolean = false

    constructor(entity: Entity) : super(entity) {}
    /**
     * Copies each argument into its property in turn; isDoCopy is not a parameter and stays false.
     */
    constructor(attributeValueBinarySignatureId: Int?, documentId: Int?, isFinancialDocument: Int?, signatureAssignmentId: Int?, sequence: Int?, name: String?,
                description: String?, fileType: String?, size: Int?, thumbnail: Bitmap?, value: Bitmap?, createDate: Date?, path: String?, compressFormat: Bitmap.CompressFormat?,
                lackReason: String?, isCustomerSignature: Boolean) : this(_entity) {
        this.attributeValueBinarySignatureId = attributeValueBinarySignatureId
        this.documentId = documentId
        this.isFinancialDocument = isFinancialDocument
        this.signatureAssignmentId = signatureAssignmentId
        this.sequence = sequence
        this.name = name
        this.description = description
        this.fileType = fileType
        this.size = size
        this.thumbnail = thumbnail
        this.value = value
        this.createDate = createDate
        this.path = path
        this.compressFormat = compressFormat
        this.lackReason = lackReason
        this.isCustomerSignature = isCustomerSignature
    }
}
