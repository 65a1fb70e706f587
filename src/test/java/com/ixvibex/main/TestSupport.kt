package com.ixvibex.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.tencent.mm.opensdk.modelbase.BaseResp
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's server in tests: one MockWebServer for the run, which UrlConstants reaches through
 * the ixvibex.server property. Each test says what each path answers; other paths answer 404.
 */
object TestServer {
    /**
     * Guarded by its own lock because the dispatcher runs on the server's thread, not the test's.
     */
    private val replies = HashMap<String, String>()
    private val requests = LinkedBlockingQueue<RecordedRequest>()

    val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    // The query string is dropped, so replies and take() match on the path alone.
                    val path = request.path!!.substringBefore('?')
                    val body = synchronized(replies) { replies[path] }
                    // Paths with no reply get a 404 with an empty JSON object.
                    return if (body == null) MockResponse().setResponseCode(404).setBody("{}")
                    else MockResponse().setBody(body)
                }
            }
            start()
            // Set only after start(), since the port is known only then.
            System.setProperty("ixvibex.server", "http://127.0.0.1:$port")
        }
    }

    /**
     * Forgets the previous test's replies, requests, preferences, event subscribers and loading
     * dialog (static in the app, while each test has a new application), and signs in with a token.
     */
    fun reset(token: String = "test-token") {
        // Reading the port forces the lazy server to start and set ixvibex.server before the app
        // reads it.
        server.port
        for ((cls, name) in listOf(SharedPreferencesUtil::class.java to "sInstance", EventBus::class.java to "defaultInstance",
                IxviBexDialogUtils::class.java to "mIxviBexLoadingDialog")) {
            // Nulling these statics makes the next access rebuild them against this test's
            // application.
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        synchronized(replies) { replies.clear() }
        requests.clear()
        LoginUtils.TOKEN = token
        LoginUtils.BUILDING_ID = 7
        LoginUtils.BUILDING_INFO = ""
        LoginUtils.BUILDING_TOTAL = 0
        LoginUtils.buildingSettingFlag = null
        LoginUtils.PHONE_NUMBER = ""
        LoginUtils.MSG_FEE = 0f
        LoginUtils.SHARE_PATH = ""
    }

    /** The path is the endpoint's, e.g. "/api/Data/BuildingPage". */
    fun reply(path: String, json: String) {
        synchronized(replies) { replies[path] = json }
    }

    /** The next request to [path], skipping others; fails after a few seconds. */
    fun take(path: String): RecordedRequest {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            val r = requests.poll(50, TimeUnit.MILLISECONDS)
            // Idling the main looper delivers earlier responses, so requests the app sends after
            // them can arrive.
            shadowOf(Looper.getMainLooper()).idle()
            // Requests to other paths are consumed and lost to later calls.
            if (r != null && r.path!!.substringBefore('?') == path) return r
        }
        throw AssertionError("no request to $path")
    }
}

/** A success, told by its code; its message is worded, as the server words it. */
fun ok(data: String = "{}") = """{"code":"Success","message":"操作成功","data":$data}"""

/** Runs the main looper until [done] holds, while the app's requests come back. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // A condition that already holds returns without idling the looper.
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * setClass overrides any component already on [intent].
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

/** The screen the app started last, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The intent WeChat opens the app's entry screens with, carrying its answer [resp]. */
fun wechatAnswer(resp: BaseResp): Intent {
    val content = "weixin://sendresp"; val pkg = "com.tencent.mm"; val version = 0x27000D00
    // The checksum takes the same content, version and package put in the extras beside it.
    return Intent().putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", pkg)
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, pkg))
}
