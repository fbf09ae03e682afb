/*
 * Runs an entity element's save on the database write executor. persist only queues doPersist, so
 * it returns before anything is written. doPersist hands this element and its entity to
 * EntityElementModifier.modify, and any failure is logged and passed to ExceptionHandler rather
 * than thrown. modified moves the state from Unchanged to Changed. updateRefreshState turns the
 * current state into a change type and queues the subclass's refreshElement with RefreshManager.
 */
package pl.zallatia.android.wapromobile.entity

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.IPersistance
import ZallaTia.Common.Entity.PersistException
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.RefreshElement
import ZallaTia.Common.RefreshManager
import ZallaTia.Replication.DBExecutor
import android.util.Log

abstract class BasePersistanceEntityElement(entity: Entity?) : BaseEntityElement(entity),
    IPersistance {

    @Throws(Exception::class)
    override fun persist() {
        val writeExecutor = DBExecutor.getDatabaseWriteExecutor()

        // The write runs later on the executor's thread, so errors from doPersist never reach the
        // caller of persist.
        writeExecutor.execute { this.doPersist() }
    }

    protected fun doPersist() {
        try {
            EntityElementModifier.modify(this, this.entity)
        }
        catch (e: Exception) {
            Log.i("Dumper", "BasePeristanceEntityElement/persist Err=${e.message}" +
                  ", entity = ${EntityType.getType(this.entity.id).name}" +
                  ", ${e.stackTrace.contentToString()}")
            // The handler gets a new PersistException that carries the original error as its cause.
            val persistException = PersistException()
            persistException.initCause(e)
            ExceptionHandler.handleException(persistException)
        }
    }

    /**
     * The default is null, which makes updateRefreshState do nothing unless a subclass overrides
     * this.
     */
    protected open val refreshElement : RefreshElement?
        get() = null

    @Throws(Exception::class)
    protected fun modified() {
        // Only Unchanged is promoted, so New and Deleted keep their state and still map to Insert
        // and Delete in updateRefreshState.
        if (this.state === EntityState.Unchanged)
            this.state = EntityState.Changed
    }

    protected fun updateRefreshState() {
        val refreshElement = refreshElement
        if (refreshElement != null){
            // Unchanged also counts as an update; any other state gives null and leaves
            // refreshElement unqueued.
            val changeType = when(state) {
                EntityState.Unchanged, EntityState.Changed -> RefreshElement.ChangeType.Update
                EntityState.Deleted -> RefreshElement.ChangeType.Delete
                EntityState.New -> RefreshElement.ChangeType.Insert
                else -> null
            }
            if (changeType != null){
                refreshElement.changeType =changeType
                RefreshManager.getInstance().addRefreshElement(refreshElement)
            }
        }
    }
}
