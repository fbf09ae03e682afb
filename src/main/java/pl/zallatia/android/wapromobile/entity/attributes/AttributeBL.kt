/*
 * Loads the attribute definitions of one application card and serves their values. On first use of
 * simpleAttributes or of either product media method, the card's list is fetched once and split
 * into photo, gallery and simple lists, which are kept for the life of the object. Value lookups
 * go through AttributeValueRepository. The photo and gallery methods use only the first attribute
 * of their kind and follow the value's binary id or collection id into the binary repositories.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Files.IBinaryFile
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection

import android.content.res.Resources

import java.util.ArrayList

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinaryCollectionRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository

class AttributeBL(aAppCardId: AppCardIdentifier) {

    private val _appCardId: AppCardIdentifier = aAppCardId

    private val _simpleAttributes = ArrayList<Attribute>()
    private var _photoAttributes = ArrayList<Attribute>()
    private var _galeryAttributes = ArrayList<Attribute>()
    /**
     * Used only to turn yes/no values into string resources.
     */
    private var res: Resources = Application.getInstance().application.getResources()

    val simpleAttributes: List<Attribute>
        get() {
            // The list is loaded at most once, and later reads return the same list.
            if (_appCardId != null && !_loadAttribute) {
                loadAttribute()
            }
            return _simpleAttributes
        }

    /**
     * This flag is set only after the whole split finishes, so if the repository throws, it stays
     * false and the next access loads again.
     */
    private var _loadAttribute: Boolean = false


    // Splits the card's attributes into photo, gallery and simple ones
    private fun loadAttribute() {

        val attributeRepository = AttributeRepository(null)

        val listFilter = EntityIdentity("AppCardId", _appCardId.value)
        val attributeList = attributeRepository.getAttributeList(listFilter) as List<Attribute>
        for (attribute in attributeList) {

            // A null type counts as simple. A Photo type goes to the photo list, Galery to the
            // gallery list, and every other type, YesNo included, to the simple list.
            if (attribute.attributeTypeId == null || attribute.attributeTypeId != AttributeType.Photo.value) {
                if (attribute.attributeTypeId == null || attribute.attributeTypeId != AttributeType.Galery.value) {
                    _simpleAttributes.add(attribute)
                } else {
                    _galeryAttributes.add(attribute)
                }
            } else {
                _photoAttributes.add(attribute)
            }
        }

        _loadAttribute = true
    }

    /**
     * If a stored value exists for this attribute and source, it is appended to aValue and the
     * method returns true. Otherwise aValue is left untouched and the method returns false. A
     * YesNo attribute appends the TAK or NIE string resource according to toBool(), and any other
     * type appends the raw value.
     */
    fun getAttributeValue(aAttribute: Attribute, aSourceId: Int, aValue: StringBuffer): Boolean {
        val attributeValueRepository = AttributeValueRepository(null)
        val attrValue = attributeValueRepository.getAttributeValue(_appCardId.value, aSourceId, aAttribute.attributeId)
        if (attrValue != null) {
            if (aAttribute.attributeTypeId == null || aAttribute.attributeTypeId != AttributeType.YesNo.value) {
                aValue.append(attrValue.value)
            } else {
                if (attrValue.toBool()) {
                    aValue.append(res.getString(R.string.TAK))
                } else {
                    aValue.append(res.getString(R.string.NIE))
                }
            }
            return true
        } else {
            return false
        }
    }

    fun getProductFirstPhotoAttributeValue(catalogIndex: String?): AttributeBinaryValue? {
        if (_appCardId != null && !_loadAttribute) {
            loadAttribute()
        }

        // The lookup always uses the ProductPhoto card identifier and is keyed by catalog index
        // rather than by a source id.
        if (_photoAttributes.size > 0) {
            val photoAttribute = _photoAttributes.get(0)
            val attributeValueRepository = AttributeValueRepository(null)

            val attributeValue = attributeValueRepository.getProductBinaryAttributeValue(
                AppCardIdentifier.ProductPhoto.value, photoAttribute.attributeId, catalogIndex
            )

            // The binary row is looked up by the value's binary id, and a missing row comes back
            // as null.
            if (attributeValue != null) {
                val attributeBinaryValueRepos = AttributeBinaryValueRepository(null)
                val binAttributeValue = attributeBinaryValueRepos.find(
                    EntityIdentity(
                        "AttributeValueBinaryId",
                        attributeValue.getAttributeValueBinaryId()
                    )
                ) as AttributeBinaryValue?

                return binAttributeValue
            }
        }
        return null
    }


    fun getProductFirstGalleryAttributeValue(catalogIndex: String?): BinaryFileCollection? {

        if (_appCardId != null && !_loadAttribute) {
            loadAttribute()
        }

        // With no gallery attribute on the card, the method returns null without querying.
        if (_galeryAttributes.size > 0) {
            val galleryAttribute = _galeryAttributes.get(0)

            val attributeValueRepository = AttributeValueRepository(null)

            val attributeValue = attributeValueRepository.getProductBinaryAttributeValue(
                AppCardIdentifier.ProductPhoto.value, galleryAttribute.attributeId, catalogIndex
            )

            // A value that has no collection id is treated like no value and gives null.
            if (attributeValue != null && attributeValue.getAttributeValueBinaryCollectionId() != null) {
                val attributeValueBinaryCollectionRepos = AttributeValueBinaryCollectionRepository(null)
                val collectionValue = attributeValueBinaryCollectionRepos.getAttributeValueBinaryCollection(
                    EntityIdentity(
                        "AttributeValueBinaryCollectionId",
                        attributeValue.getAttributeValueBinaryCollectionId()
                    )
                ) as List<AttributeBinaryValue>

                // Each item is added as an IBinaryFile, so an empty collection still returns an
                // empty BinaryFileCollection rather than null.
                val attrCollection = BinaryFileCollection()
                for (att in collectionValue) {
                    attrCollection.add(att as IBinaryFile)
                }
                return attrCollection
            }
        }
        return null
    }
}
