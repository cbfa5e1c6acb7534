/*
 * Carries camera and recorder events between parts of the app as local broadcasts. The companion's
 * send methods put an action and an extra on an Intent and post it through LocalBroadcastManager.
 * register subscribes a subclass to five actions, and onReceive sends each action to one abstract
 * callback. A receiver gets nothing until register is called, and unregister with the same
 * instance stops delivery.
 */
package com.syneno.function.camera.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.AppContext

abstract class RecordStateBroadCastReceive :BroadcastReceiver() {
    abstract fun onOrientationChanged()

    abstract fun onRecorderStateChanged(state: Int)

    abstract fun onTakePicture(intent: Intent)

    abstract fun onCountDownTime(stringExtra: String)

    abstract fun onCameraStateChanged(state: Int)

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is dropped, and an action with no matching branch calls no callback.
        intent ?: return
        when (intent.action) {
            RECORDER_STATE -> {
                // A missing extra reads as 0 here and as 12 for camera state, so a callback cannot
                // tell an absent value from one sent equal to the default.
                onRecorderStateChanged(intent.getIntExtra(RECORDER_STATE_KEY, 0))
            }
            CAMERA_STATE -> {
                onCameraStateChanged(intent.getIntExtra(CAMERA_STATE_KEY, 12))
            }
            TAKE_PICTURE -> {
                // The whole intent is handed on; its file path and type sit under
                // TAKE_PICTURE_FILEPATH_KEY and TAKE_PICTURE_TYPE_KEY.
                onTakePicture(intent)
            }
            RECORDER_COUNTDOWN_TIME_STATE -> {
                val stringExtra = intent.getStringExtra(RECORDER_COUNTDOWN_TIME_KEY)
                onCountDownTime(stringExtra)
            }
            ORINENTATION_CHANGED -> {
                onOrientationChanged()
            }
        }
    }

    /**
     * The action and key strings are private, so intents that match the filter are built only by
     * these methods; senders take the context from AppContext and need none from the caller.
     */
    companion object Broadcaster {
        private const val RECORDER_STATE = "photo.editor.collage.ai.recorder.state"
        private const val RECORDER_STATE_KEY = "photo.editor.collage.aikey.recorder.state"
        private const val RECORDER_COUNTDOWN_TIME_STATE = "photo.editor.collage.ai.countdowntime.state"
        private const val RECORDER_COUNTDOWN_TIME_KEY = "photo.editor.collage.aikey.countdowntime.state"
        private const val CAMERA_STATE = "photo.editor.collage.ai.camera.state"
        private const val CAMERA_STATE_KEY = "photo.editor.collage.aikey.camera.state"
        private const val TAKE_PICTURE = "photo.editor.collage.ai.takepicture.state"
        private const val TAKE_PICTURE_FILEPATH_KEY = "photo.editor.collage.aikey.takepicture.filepath"
        private const val TAKE_PICTURE_TYPE_KEY = "photo.editor.collage.aikey.takepicture.type"
        private const val ORINENTATION_CHANGED = "photo.editor.collage.ai.orientation.state"

        fun sendRecorderState(int: Int) {
            val intent = Intent()
            intent.action = RECORDER_STATE
            intent.putExtra(RECORDER_STATE_KEY, int)
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent)
        }

        fun sendCameraState(int: Int) {
            val intent = Intent()
            intent.action = CAMERA_STATE
            intent.putExtra(CAMERA_STATE_KEY, int)
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent)
        }

        /**
         * A null fileName is stored as a null extra.
         */
        fun sendTakePicture(fileName: String?, type: Int) {
            val intent = Intent()
            intent.action = TAKE_PICTURE
            intent.putExtra(TAKE_PICTURE_FILEPATH_KEY, fileName)
            intent.putExtra(TAKE_PICTURE_TYPE_KEY, type)
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent)
        }

        /**
         * An action left out of this filter never reaches its callback, even though onReceive has
         * a branch for it.
         */
        fun register(context: Context, broadCastReceive: RecordStateBroadCastReceive) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(RECORDER_STATE)
            intentFilter.addAction(CAMERA_STATE)
            intentFilter.addAction(TAKE_PICTURE)
            intentFilter.addAction(RECORDER_COUNTDOWN_TIME_STATE)
            intentFilter.addAction(ORINENTATION_CHANGED)
            LocalBroadcastManager.getInstance(context).registerReceiver(broadCastReceive, intentFilter)
        }

        /**
         * Removes the receiver from all of its actions at once.
         */
        fun unregister(context: Context, broadCastReceive: RecordStateBroadCastReceive) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastReceive)
        }
    }


}
