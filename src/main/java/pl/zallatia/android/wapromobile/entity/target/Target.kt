/*
 * Holds a target record: a named goal tied to a template and a date range, with its goal value,
 * the value reached so far, percentage figures for progress and elapsed time, and profile,
 * algorithm and status fields. Every property is a plain stored field. None of the setters raises
 * a change event or calls modified(), so values set after construction are not flagged by this
 * class. Instances are loaded through the static find, which asks a TargetRepository for one
 * record by identity, or built with the long constructors, which set the identity from targetId
 * and then copy each field in.
 */
package pl.zallatia.android.wapromobile.entity.target

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import kotlin.jvm.JvmStatic
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.target.TargetRepository
import java.math.BigDecimal
import java.util.Date

/**
 * Klasa reprezentująca encję docelową.
 */
class Target : BasePersistanceEntityElement
{
    private var _targetId: Int? = null
    private var _name: String? = null
    private var _description: String? = null
    private var _targetTemplateId: Int? = null
    private var _targetTemplateName: String? = null
    private var _dateFrom: Date? = null
    private var _dateTo: Date? = null
    private var _targetValue: BigDecimal? = null
    private var _currentValue: BigDecimal? = null
    private var _currentValueInPercent: BigDecimal? = null
    private var _timeInPercent: BigDecimal? = null
    private var _currentTimeInPercent: BigDecimal? = null
    private var _profileName: String? = null
    private var _algorithmName: String? = null
    private var _targetStatus: Int? = null

    companion object
    {
        private val _entity = Entity(EntityType.Target.value)
        // Looks up one record by the identity key "T.TargetId" through a repository created with a
        // null argument, then casts the result to Target. The cast needs the repository to return
        // a Target, and exceptions from the lookup pass on to the caller.
        @JvmStatic
        @Throws(LibraryException::class, Exception::class)
        fun find(targetId: Int?): Target
        {
            return TargetRepository(null)
                    .find(EntityIdentity("T.TargetId", targetId)) as Target
        }
    }

    val targetValueAndCurrentValueString: String
        get()
        {
            // Puts the current value first and the goal second. For example, current 50 and target
            // 200 give "50 / 200", and an unset value prints as "null".
            return "$_currentValue / $_targetValue"
        }

    var targetId: Int?
        get() = _targetId
        set(value)
        {
            _targetId = value
        }

    var name: String?
        get() = _name
        set(value)
        {
            _name = value
        }

    var description: String?
        get() = _description
        set(value)
        {
            _description = value
        }

    var targetTemplateId: Int?
        get() = _targetTemplateId
        set(value)
        {
            _targetTemplateId = value
        }

    var targetTemplateName: String?
        get() = _targetTemplateName
        set(value) {
            _targetTemplateName = value;
        }

    var dateFrom: Date?
        get() = _dateFrom
        set(value)
        {
            _dateFrom = value
        }

    var dateTo: Date?
        get() = _dateTo
        set(value)
        {
            _dateTo = value
        }

    var targetValue: BigDecimal?
        get() = _targetValue
        set(value) {
            _targetValue = value
        }

    var currentValue: BigDecimal?
        get() = _currentValue
        set(value)
        {
            _currentValue = value
        }

    var currentValueInPercent: BigDecimal?
        get() = _currentValueInPercent
        set(value) {
            _currentValueInPercent = value
        }

    var timeInPercent: BigDecimal?
        get() = _timeInPercent
        set(value) {
            _timeInPercent = value
        }

    var currentTimeInPercent: BigDecimal?
        get() = _currentTimeInPercent
        set(value) {
            _currentTimeInPercent = value
        }

    var profileName: String?
        get() = _profileName
        set(value)
        {
            _profileName = value
        }

    var algorithmName: String?
        get() = _algorithmName
        set(value)
        {
            _algorithmName = value
        }

    var targetStatus: Int?
    get() = _targetStatus
    set(value)
    {
        _targetStatus = value
    }

    // Delegates to the constructor taking an Entity, passing the shared Target entity from the
    // companion object.
    @JvmOverloads
    constructor()
            : this(_entity)

    constructor(entity: Entity)
            : super(entity)

    constructor(entity: Entity, identity: EntityIdentity) : super(entity)
    {
        setIdentity(identity)
    }

    // Convenience form of the next constructor that supplies the shared Target entity.
    // targetStatus defaults to 0 when omitted.
    constructor(targetId: Int?, name: String?, description: String?, targetTemplateId: Int?,
                targetTemplateName: String?, dateFrom: Date?, dateTo: Date?, targetValue: BigDecimal?, currentValue: BigDecimal?,
                currentValueInPercent: BigDecimal?, timeInPercent: BigDecimal?, currentTimeInPercent: BigDecimal?, targetStatus: Int? = 0)
            : this(_entity, targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo, targetValue,
            currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent, targetStatus)

    // Sets the identity under the key "TargetId", which differs from the "T.TargetId" key used by
    // find, then assigns the fields through setters that only store. profileName and algorithmName
    // are not parameters, so they stay null.
    constructor(entity: Entity, targetId: Int?, name: String?, description: String?, targetTemplateId: Int?,
                targetTemplateName: String?, dateFrom: Date?, dateTo: Date?, targetValue: BigDecimal?, currentValue: BigDecimal?,
                currentValueInPercent: BigDecimal?, timeInPercent: BigDecimal?, currentTimeInPercent: BigDecimal?,
                targetStatus: Int? = 0)
            : this(entity, EntityIdentity("TargetId", targetId))
    {
        this.targetId = targetId
        this.name = name
        this.description = description
        this.targetTemplateId = targetTemplateId
        this.targetTemplateName = targetTemplateName
        this.dateFrom = dateFrom
        this.dateTo = dateTo
        this.targetValue = targetValue
        this.currentValue = currentValue
        this.currentValueInPercent = currentValueInPercent
        this.timeInPercent = timeInPercent
        this.currentTimeInPercent = currentTimeInPercent
        this.targetStatus = targetStatus
    }
}
