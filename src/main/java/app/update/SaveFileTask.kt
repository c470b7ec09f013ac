/*
 * Runnable that downloads a URL on its own thread, saves it through owner and reports one message.
 * The MIME type is first guessed from baseDir and the URL, which also sets the file name. After
 * connecting, it is resolved again from the response Content-Type.
 */
package app.update

import android.webkit.CookieManager
import java.net.HttpURLConnection
import java.net.URL

/**
 * 后台线程下载远程文件并保存，结束后提示结果。
 */
class SaveFileTask(
    private val owner: MediaBridge,
    private val baseDir: String,
    private val url: String,
    private val clientFileName: String,
    private val userAgent: String?,
) : Runnable {
    override fun run() {
        val message = try {
            val mime = MediaBridge.resolveMimeType(baseDir, url)
            val fileName = MediaBridge.generateFileName(url, clientFileName, mime)
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000
                readTimeout = 60_000
                instanceFollowRedirects = true
                if (!userAgent.isNullOrBlank()) {
                    setRequestProperty("User-Agent", userAgent)
                }
                // Sends the WebView's cookies for this URL, so downloads that need a login session
                // still work.
                CookieManager.getInstance().getCookie(this@SaveFileTask.url)?.takeIf { it.isNotBlank() }?.let {
                    setRequestProperty("Cookie", it)
                }
            }
            connection.connect()
            when {
                // For a non-2xx status the body is never read.
                connection.responseCode !in 200..299 -> "下载失败（HTTP ${connection.responseCode}）"
                else -> {
                    val responseMime = connection.contentType ?: mime
                    val finalMime = MediaBridge.resolveMimeType(responseMime, url)
                    connection.inputStream.use { stream ->
                        owner.saveStream(stream, fileName, finalMime)
                    }
                    MediaBridge.savedMessage(finalMime, fileName)
                }
            }.also { connection.disconnect() }
        } catch (e: Exception) {
            "保存失败：${e.localizedMessage ?: "网络异常"}"
        }

        try {
            owner.showToast(message)
        } catch (e: Exception) {
            owner.showToast("保存失败：${e.localizedMessage ?: "网络异常"}")
        }
    }
}
