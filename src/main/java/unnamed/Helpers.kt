/*
 * Small helpers for screens, toasts, threads, time, permissions and saving, plus the listener
 * interfaces the adapters use. Several read Utils.app, so they work only after App.onCreate.
 * PermissionRequester needs its calls in order: request, then permissions, then onResult. onResult
 * registers a launcher and starts the system prompt at once.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selvebex.meditate.model.SkinListRecord
import com.selvebex.meditate.view.weight.LoadingDialog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.Calendar
import java.util.Timer

object ScreenUtil {
    fun getScreenWidth(activity: Activity) = activity.resources.displayMetrics.widthPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28 px.
     */
    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

object StatusBarConfig {
    /** A light status bar with dark icons needs Android 6. */
    fun isEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

object StatusBarUtil {
    fun statusBarHeight(): Int {
        val resources = Resources.getSystem()
        // Looks up the platform's status_bar_height dimen by name, and gives 0 if there is no such
        // id.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}

object TextViewUtils {
    /**
     * Only the left drawable is set; passing 0 for the other three clears them.
     */
    fun setIcon(view: TextView, resId: Int) = view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
}

object ToastUtil {
    /**
     * Toast.makeText needs a thread with a Looper, such as the main thread.
     */
    fun show(text: CharSequence) = Toast.makeText(Utils.app, text, Toast.LENGTH_SHORT).show()
}

object UiThread {
    fun post(block: () -> Unit) {
        // The block always runs later on the main thread, behind whatever is already queued, even
        // when post is called from the main thread.
        Handler(Looper.getMainLooper()).post(block)
    }
}

object TimeUtil {
    fun isFromToday(time: Long) = day(time) == day(System.currentTimeMillis())

    private fun day(time: Long) = Calendar.getInstance().run {
        timeInMillis = time
        get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)
    }
}

object TimerFactory {
    /**
     * A daemon timer thread doesn't keep the JVM alive.
     */
    fun create(name: String, isDaemon: Boolean) = Timer(name, isDaemon)
}

object WorkDispatchers {
    fun get(): CoroutineDispatcher = Dispatchers.IO
}

object WorkScopeFactory {
    /**
     * SupervisorJob lets a failed child fail alone, without cancelling its siblings or the scope.
     */
    fun create(dispatcher: CoroutineDispatcher) = CoroutineScope(SupervisorJob() + dispatcher)
}

object DebugTrace {
    fun mark() {
        // Index 0 of a fresh Throwable's trace is mark itself, so index 1 is the caller being
        // logged.
        Log.d("DebugTrace", Throwable().stackTrace[1].toString())
    }
}

/** The agreement and the privacy policy ship with the app, in its assets. */
object WebUrls {
    fun agreementUrl() = "file:///android_asset/agreement.html"
    fun privacyUrl() = "file:///android_asset/privacy.html"
}

interface OnItemClickListener {
    fun onItemClick(data: SkinListRecord, position: Int)
}

interface WoodenFishSettingListener {
    fun onSettingChanged(text: String, playing: Boolean, selectedId: Int, actionType: Int, settingType: Int, leaveTime: Int)
}

object PermissionUtil {
    /** True when all are granted; otherwise asks the activity for them under requestCode. */
    fun checkOrRequest(activity: Activity?, permissions: Array<String>, requestCode: Int): Boolean {
        // A null activity gives false without asking for anything.
        if (activity == null) return false
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) return true
        // The answer arrives later in the activity's onRequestPermissionsResult under requestCode,
        // where isAllGranted can check it.
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
        return false
    }

    fun isAllGranted(grantResults: IntArray) =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}

/** request(activity).permissions(...).onResult { all, granted, denied -> } */
class PermissionRequester private constructor(private val activity: ComponentActivity) {
    private var permissions = emptyArray<String>()

    fun permissions(vararg names: String) = apply { permissions = arrayOf(*names) }

    fun onResult(callback: (Boolean, List<String>, List<String>) -> Unit) {
        // lateinit lets the callback reach its own launcher and unregister it once the answer
        // comes.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permissions#" + requests++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val granted = permissions.filter { result[it] == true }
            // Asking for camera and audio with only camera granted calls back false, [camera],
            // [audio]. A name missing from the result counts as denied.
            callback(granted.size == permissions.size, granted, permissions.filter { it !in granted })
        }
        launcher.launch(permissions)
    }

    companion object {
        private var requests = 0

        fun request(activity: ComponentActivity) = PermissionRequester(activity)
    }
}

object SaveHelper {
    /** Asks before saving: onConfirm or onCancel follows the answer. */
    fun saveImage(activity: Activity, onConfirm: () -> Unit, onCancel: () -> Unit) {
        // Closing the dialog any other way, such as by Back or by tapping outside, calls neither
        // callback.
        AlertDialog.Builder(activity)
            .setMessage("保存图片到相册？")
            .setPositiveButton("保存") { _, _ -> onConfirm() }
            .setNegativeButton("取消") { _, _ -> onCancel() }
            .show()
    }

    /**
     * The activity must be an AppCompatActivity or the cast throws. The dialog is already showing
     * when returned, and dismissing it is left to the caller.
     */
    fun createLoadingDialog(activity: Activity): Dialog = LoadingDialog(activity as AppCompatActivity).apply { show() }
}
