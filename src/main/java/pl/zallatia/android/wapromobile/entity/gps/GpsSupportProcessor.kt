/*
 * Runs one GpsSupport job and tidies up when it ends. process starts the job by installing an
 * internal completion callback and calling the job's process. When that callback fires, it first
 * calls the caller's callback, then unregisters this processor from a BaseActivity context and
 * drops the job, so the processor cannot run again.
 */
package pl.zallatia.android.wapromobile.entity.gps

import android.content.Context
import pl.zallatia.android.wapromobile.activity.BaseActivity

/**
 * Klasa przetwarzająca czynność GPS
 */
class GpsSupportProcessor(gpsSupport: GpsSupport) {
    /** Czynność GPS  */
    private var _gpsSupport: GpsSupport? = gpsSupport

    /** Zakończenie czynności  */
    private var _callerGpsJobComplete: GpsJobComplete? = null
    /**
     * Internal callback created in init; this, not the caller's callback, is what the GpsSupport
     * receives.
     */
    private val _gpsJobComplete: GpsJobComplete

    /** Informacja przetwarzaniu czynności  */
    private var _isProcessing: Boolean = false

    @Throws(Exception::class)
    fun process() {
        // A second call while the job is running is ignored, and after completion the job
        // reference is null, so nothing starts.
        if (!_isProcessing)
            processCurrent()
    }

    /**
     * Przetwarzanie bieżącej czynności
     */
    @Throws(Exception::class)
    private fun processCurrent() {
        if (_gpsSupport != null) {
            _isProcessing = true
            _gpsSupport!!.setGpsJobComplete(_gpsJobComplete)
            _gpsSupport!!.process()
        }
    }

    /**
     * Czynnośc wykonywana po zakończenu
     */
    @Throws(Exception::class)
    private fun afterDone() {
        if (_gpsSupport != null) {
            val context: Context = _gpsSupport!!.getContext()
            if (context is BaseActivity) {
                context.removeGpsSupport(this)
            }
            _isProcessing = false
            _gpsSupport = null
        }
    }

    /** Czyszczenie kontekstu GPS  */
    fun clearContext() {
        if (_gpsSupport != null)
            _gpsSupport!!.setContext(null)
    }

    /**
     * Ustaiwanie akcji na zakończenie czynności
     */
    fun setGpsJobComplete(gpsJobComplete: GpsJobComplete?) {
        _callerGpsJobComplete = gpsJobComplete
    }

    init {
        _gpsJobComplete = object : GpsJobComplete {
            @Throws(Exception::class)
            override fun complete() {
                // If the caller's callback throws, afterDone is skipped and the processor stays
                // marked as processing.
                if (_callerGpsJobComplete != null)
                    _callerGpsJobComplete!!.complete()
                afterDone()
            }
        }
    }
}
