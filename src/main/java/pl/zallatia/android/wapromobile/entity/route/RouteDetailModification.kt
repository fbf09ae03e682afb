/*
 * Holds the parameters of a bulk change to route visits: an operation id, a source date range, a
 * target date, a contact and a route kind. Every setter stores its value first and then reports
 * the property name through onPropertyChange. getValidateInfo requires the target date and the
 * start of the source range, and hands every other property to the base class.
 */
package pl.zallatia.android.wapromobile.entity.route

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Validation.PropertyValidation
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper

class RouteDetailModification : BasePersistanceEntityElement {
    var operationId: Int? = null
        set(value) {field = value; onPropertyChange("OperationId", value)}
    var sourceDateFrom: Date? = null
        set(value) {field = value; onPropertyChange("SourceDateFrom", value)}
    var sourceDateTo: Date? = null
        set(value) {field = value; onPropertyChange("SourceDateTo", value)}
    var targetDate: Date? = null
        set(value) {field = value; onPropertyChange("TargetDate", value)}
    var contactId: Int? = null
        set(value) {field = value; onPropertyChange("ContactId", value)}
    var routeKindId: Int? = null
        set(value) {field = value; onPropertyChange("RouteKindId", value)}

    constructor() : super(_entity)

    constructor(entity: Entity?) : super(entity)

    /**
     * TargetDate and SourceDateFrom use identical validation arguments. SourceDateTo has no rule
     * of its own here and goes to the base implementation.
     */
    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        return when (propertyName) {
            "TargetDate" -> EntityValidationHelper.validateDate(
                propertyName,
                targetDate,
                null,
                true,
                REQUIRED_DATE_ERROR_MESSAGE,
                null,
                true
            )

            "SourceDateFrom" -> EntityValidationHelper.validateDate(
                propertyName,
                sourceDateFrom,
                null,
                true,
                REQUIRED_DATE_ERROR_MESSAGE,
                null,
                true
            )

            else -> super.getValidateInfo(propertyName)
        }
    }

    companion object {
        /**
         * Copy and move operation ids for operationId.
         */
        const val OperationCopyId = 1
        const val OperationMoveId = 2

        /**
         * Polish for "Date is required."; both date validations use it.
         */
        private const val REQUIRED_DATE_ERROR_MESSAGE = "Data jest wymagana."

        private val _entity = Entity(EntityType.RouteDetailModification.value)
    }
}
