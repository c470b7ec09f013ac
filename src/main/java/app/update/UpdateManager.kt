/*
 * Downloads an update package in the background and hands it to the system installer.
 * startDownload claims the single download slot through downloading, builds a dialog holding a
 * status text and progress bar, and passes those views with a per-download cancel flag to a
 * DownloadTask on downloadExecutor. openConnection follows redirects itself, hop by hop.
 * clearOldUpdates deletes stale files under cache/updates, but only when pendingApk is unset and no
 * download is running. installApk opens a finished file with the installer.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import alert.AlertBuilder
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import art.lumoai.app.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 应用自更新：后台下载更新包，并拉起系统安装器。
 */
object UpdateManager {
    @JvmField val ioExecutor = Executors.newSingleThreadExecutor()
    /**
     * Being single-threaded, this executor queues tasks and runs them one at a time.
     */
    @JvmField val downloadExecutor = Executors.newSingleThreadExecutor()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /** 下载同一时间只允许 1 个任务。 */
    @JvmField val downloading = AtomicBoolean(false)

    /** 等待安装权限的更新包；非 null 时不做过期清理。 */
    @JvmField @Volatile var pendingApk: File? = null

    /**
     * 清理 cache/updates 目录里超过 24 小时未修改的旧文件。
     * 有更新包等待安装或正在下载时跳过。
     */
    @JvmStatic fun clearOldUpdates(context: Context) {
        // Skipping here keeps files from being deleted while an update package awaits install or a
        // download may still be writing.
        if (pendingApk != null || downloading.get()) return
        val parent = File(context.cacheDir, "updates")
        if (!parent.exists()) return
        // listFiles returns null if the path is not a directory or cannot be read, so the method
        // just returns.
        val files = parent.listFiles() ?: return
        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        val expireMs = 24L * 60 * 60 * 1000
        for (f in files) {
            if (!f.isFile) continue
            val age = System.currentTimeMillis() - f.lastModified()
            // A file last modified 25 hours ago has an age of 90,000,000 ms, which exceeds the
            // limit, so it is deleted. Subdirectories are skipped above, not searched.
            if (age > expireMs) f.delete()
        }
    }

    /**
     * Divides by 2^20, so 5,242,880 bytes gives "5.00 MB". Locale.US keeps the decimal point a
     * dot.
     */
    @JvmStatic fun formatMegabytes(bytes: Long): String =
        String.format(Locale.US, "%.2f MB", bytes / (1_048_576.0))

    /** 通过 FileProvider 拉起系统安装器。 */
    @JvmStatic fun installApk(activity: Activity, file: File) {
        try {
            val uri: Uri = FileProvider.getUriForFile(
                activity,
                file
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Lets the installer read the content URI, which it could not open otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "拉起系统安装器失败：${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 手动跟随 301/302/303/307/308 重定向，最多 5 次。
     */
    @JvmStatic @Throws(IOException::class)
    fun openConnection(
        url: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int
    ): HttpURLConnection {
        var current = url
        // Each pass opens one connection, so five redirects are followed. A sixth redirect is never
        // followed; the loop ends and the throw below runs.
        repeat(6) {
            val conn = (URL(current).openConnection() as HttpURLConnection).apply {
                // Redirects are handled in this loop because automatic following does not cross
                // between http and https.
                instanceFollowRedirects = false
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                setRequestProperty("Cache-Control", "no-cache")
            }
            val redirectCodes = listOf(
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_MOVED_TEMP,
                HttpURLConnection.HTTP_SEE_OTHER,
                307, 308
            )
            // Reading responseCode sends the request. Any non-redirect status, including errors,
            // returns the open connection, and the caller then owns it.
            if (conn.responseCode !in redirectCodes) return conn
            val location = conn.getHeaderField("Location")
            conn.disconnect()
            if (location.isNullOrBlank()) {
                throw IllegalStateException("重定向缺少目标地址")
            }
            // A relative Location is resolved against the current URL, so a path-only target keeps
            // the current host.
            current = URL(URL(current), location).toString()
        }
        throw IllegalStateException("下载链接重定向次数过多")
    }

    /**
     * 启动后台下载，并展示带进度的下载弹窗。
     */
    @JvmStatic fun startDownload(activity: Activity, info: UpdateInfo) {
        // 同一时间只允许 1 个下载：重复点击只提示，不再启动新任务
        if (!downloading.compareAndSet(false, true)) {
            Toast.makeText(activity, "正在下载更新包…", Toast.LENGTH_SHORT).show()
            return
        }
        // Shared by the dialog's cancel button and the task, and is new for each download.
        val cancelled = AtomicBoolean(false)

        val density = activity.resources.displayMetrics.density
        // Converts dp to pixels: at density 2.0, 24 dp becomes 48 px.
        val padH = (24 * density).toInt()
        val padTop = (16 * density).toInt()
        val padBottom = (8 * density).toInt()
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padH, padTop, padH, padBottom)
        }
        val statusText = TextView(activity).apply {
            text = "正在连接服务器…"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        // 进度条着色
        val accentTint = ContextCompat.getColorStateList(activity, R.color.accent)
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
            isIndeterminate = true
            progressTintList = accentTint
            indeterminateTintList = accentTint
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = (14 * density).toInt() }
        }
        container.addView(statusText)
        container.addView(bar)

        val progress = AlertBuilder(activity).apply {
            params.title = "正在下载 LumoAI v${info.versionName}"
            params.view = container
            params.cancelable = false
            params.negativeText = "取消"
            // Cancelling only sets the flag. Whether the transfer stops depends on the task
            // checking it.
            params.negativeListener = DialogInterface.OnClickListener { _, _ ->
                cancelled.set(true)
            }
        }.create()
        progress.show()

        // The task gets the application context for work that outlives the activity, plus the
        // activity and views for UI updates.
        val task = DownloadTask(activity.applicationContext, info, cancelled, progress,
            bar, statusText, activity)
        downloadExecutor.execute(task)
    }
}
