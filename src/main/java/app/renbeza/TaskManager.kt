package app.renbeza

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import app.lifecycle.AppOptions
import app.lifecycle.toDebugString
import logging.Logger

/**
 * Looks up this app's own tasks through ActivityManager.appTasks and moves them front or back.
 * Each method takes a reason string that only goes into the log lines.
 */
class TaskManager(val options: AppOptions) {

   val log: Logger = options.log.plus("ap")

   /**
    * Returns the [ActivityManager.AppTask] for the given activity (if any). The first app task with a matching
    * task id is returned.
    */
   fun findTaskForActivity(activity: Activity, reason: String): ActivityManager.AppTask? {
      val id = activity.taskId

      // If loading tasks fails with a SecurityException the list is empty, so the result is null.
      loadAppTasks(reason).forEach { t ->
         t.taskInfo?.let {
            // TaskInfo.taskId is public only from Android Q; older releases match on the
            // deprecated persistentId instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               if (it.taskId == id) return t
            } else {
               @Suppress("DEPRECATION")
               if (it.persistentId == id) return t
            }
         }
      }

      return null
   }

   /**
    * Returns the activity task for the given component. The following activities are checked (first
    * match applies): top, base and origin.
    */
   fun findTaskForComponent(name: ComponentName?, reason: String): ActivityManager.AppTask? {
      val tasks = loadAppTasks(reason)
      // Keyed by base activity, so tasks that share a base collapse into one entry (the later task
      // wins) and do not count as ambiguous.
      val candidates = LinkedHashMap<ComponentName, ActivityManager.AppTask>()

      tasks.forEach { task ->
         task.taskInfo?.takeIf { it.numActivities != 0 }?.let {
            if (name == null) {

               // When not specifying, we have to keep going to check for ambiguous tasks.

               it.baseActivity?.let { candidates[it] = task }
            } else {

               // But when looking for a specific task match, we can stop immediately.

               if (name == it.topActivity || name == it.baseActivity || name == it.origActivity) {
                  // The first task in appTasks order whose top, base or original activity equals
                  // the name wins.
                  return task
               }
            }
         }
      }

      // If we get to this point, at least we can return an unambiguous base task.

      return candidates.values.toList().singleOrNull()
   }

   /**
    * See [findTaskForComponent]
    */
   fun <T : Activity> findTaskForClass(activity: Class<T>, reason: String): ActivityManager.AppTask? {
      // Built from the context's package and the class name, so only activities of this package
      // can match.
      val name = ComponentName(options.context, activity)
      return findTaskForComponent(name, reason)
   }

   /**
    * Reads the id the same way as findTaskForActivity, so logged ids are comparable across API
    * levels.
    */
   fun describeTask(task: ActivityManager.AppTask?): String {
      return if (task == null) {
         "null"
      } else {
         val info = task.taskInfo
         val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            task.taskInfo.taskId
         } else {
            @Suppress("DEPRECATION")
            info.persistentId
         }
         "[id: $id; top: ${info.topActivity}; base: ${info.baseActivity}; orig: ${info.origActivity}]"
      }
   }

   fun loadAppTasks(reason: String): List<ActivityManager.AppTask> {
      return try {
         // A SecurityException is logged with the reason and turned into an empty list; callers
         // then see "no task".
         val manager = options.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
         manager.appTasks
      } catch (e: SecurityException) {
         log.log(Log.ERROR, e, "%s__CDB77F9A44CDF6E0A94D065304E3AE7452934766575ED00C457A9E1BF774C829__", reason)
         emptyList()
      }
   }

   /**
    * Returns true only when both arguments are non-null. The activity string is used for logging
    * only. The message is built only when INFO is loggable, which avoids the describeTask call
    * otherwise.
    */
   fun bringTaskToFront(activity: String?, task: ActivityManager.AppTask?, reason: String): Boolean {
      return if (activity != null && task != null) {
         task.moveToFront()
         if (log.isLoggable(Log.INFO)) {
            val message = log.format("%s__959EA615501F353992E55699EF4DF96DBA26A9EB634B2D707915BBFC2DFDADF1__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s", reason, "__3FD29F4DE2EDAA9BADA636B5B3292160__", describeTask(task), activity)
            log.print(log.tag, Log.INFO, message)
         }
         true
      } else {
         log.log(Log.WARN, "%s__864B6E47E1941DDC4688ED6C193C88997AD6FAC917F4F82A04F12E3ADB834A3D__%s__25D894A16720952F1A404A4C94F4F265__%s", reason, "__3FD29F4DE2EDAA9BADA636B5B3292160__", activity)
         false
      }
   }

   /**
    * Moves the task of the given activity to the back.
    */
   fun moveToBack(activity: Activity, reason: String = ALTERNATE_REASON): Boolean {
      // Any exception, including one from the move itself, ends in false rather than propagating.
      return try {
         // A finishing activity is refused before any task move is attempted.
         if (activity.isFinishing) {
            log.log(Log.WARN, "%s__CF6574D6C43D54EFE8516B155FCA3D3374E94561E03B7486A3504FEA7566B7B54AAE49D1F57BB523291E1025242DCFF0__%s__25D894A16720952F1A404A4C94F4F265__%s", reason, "__B43EFC4FBDFE6CC570F37398C92594A2__", activity)
            return false
         }

         // The true argument moves the task even when this activity is not its root.
         if (activity.moveTaskToBack(true)) {
            // The task is looked up again only to describe it in this log line.
            log.log(Log.INFO, "%s__959EA615501F353992E55699EF4DF96DBA26A9EB634B2D707915BBFC2DFDADF1__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s", reason, "__B43EFC4FBDFE6CC570F37398C92594A2__", describeTask(findTaskForActivity(activity, reason)), activity)
            true
         } else {
            log.log(Log.WARN, "%s__18B25C8289F334733B0B59E7CFACC3694C99066C37A511ABBF21D91389E22BDD__%s__25D894A16720952F1A404A4C94F4F265__%s", reason, "__B43EFC4FBDFE6CC570F37398C92594A2__", activity)
            false
         }
      } catch (e: Exception) {
         log.log(Log.WARN, e, "%s__18B25C8289F334733B0B59E7CFACC3694C99066C37A511ABBF21D91389E22BDD__%s__25D894A16720952F1A404A4C94F4F265__%s", reason, "__B43EFC4FBDFE6CC570F37398C92594A2__", activity)
         false
      }
   }

   /**
    * Tries to bring the app to the front by calling [bringTaskToFront][ActivityManager.AppTask.moveToFront]
    * on the task found for the given component.
    */
   fun bringComponentToFront(name: ComponentName? = null, reason: String = DEFAULT_REASON): Boolean {
      val task = findTaskForComponent(name, reason)
      // With no name given, the log label falls back to the class name of the task's base
      // activity.
      return bringTaskToFront(name?.className ?: task?.taskInfo?.baseActivity?.className, task, reason)
   }

   /**
    * Tries to bring the app to the front by calling [bringTaskToFront][ActivityManager.AppTask.moveToFront]
    * on the task found for the given activity class.
    */
   fun <T : Activity> bringClassToFront(activity: Class<T>, reason: String = DEFAULT_REASON): Boolean {
      return bringTaskToFront(activity.name, findTaskForClass(activity, reason), reason)
   }

   /**
    * Tries to bring focus to the given activity by calling [bringTaskToFront][ActivityManager.AppTask.moveToFront]
    * on the activity's task followed by calling [requestFocus][android.view.View.requestFocus] on its content view.
    * Does not block until the activity is focused.
    */
   fun focusActivity(activity: Activity, reason: String = DEFAULT_REASON): Pair<Boolean, Boolean> {
      // Returns (moved to front, focus requested). An activity that already has window focus gives
      // (true, true) without touching its task.
      if (activity.hasWindowFocus()) {
         if (log.isLoggable(Log.VERBOSE)) {
            val message = log.format("%s__E1648793C733DC33C0DAC73ECFA0C13F15FBDE61206D6E91CDFC33B4720E8F88BFB1920148331DBD9432CB7A957BB1EC__%s", reason, activity)
            log.print(log.tag, Log.VERBOSE, message)
         }
         return Pair(true, true)
      } else {
         if (activity.isFinishing) {
            log.log(Log.WARN, "%s__CF6574D6C43D54EFE8516B155FCA3D3374E94561E03B7486A3504FEA7566B7B54AAE49D1F57BB523291E1025242DCFF0__%s__25D894A16720952F1A404A4C94F4F265__%s", reason, "__3FD29F4DE2EDAA9BADA636B5B3292160__", activity)
            return Pair(false, false)
         }

         // Both calls always run, and neither result short-circuits the other. The focus result
         // reflects the state at call time, since the move does not block.
         return Pair(bringTaskToFront(activity.toString(), findTaskForActivity(activity, reason), reason), activity.requestFocus())
      }
   }

   override fun toString() = toDebugString()
}
