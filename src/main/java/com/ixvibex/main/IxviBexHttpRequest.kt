/*
 * Wraps OkHttp requests and an Alipay payment in RxJava streams and delivers each result to a
 * listener interface on the Android main thread. Each public method builds an Observable whose
 * body runs on the io scheduler: it checks connectivity, builds the request and enqueues it, and
 * OkHttp's callback thread then pushes one string into the emitter and completes. A missing
 * connection, a transport failure or an HTML reply is turned into a fixed JSON string with code
 * "error" that still reaches onSuccess, so callers must inspect the JSON itself; onError only sees
 * thrown exceptions and a null response body. The returned Disposable is the caller's handle on
 * that delivery.
 */
package com.ixvibex.main

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.AlipayResultData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.Proxy
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object IxviBexHttpRequest {

    private const val TAG = "IxviBexHttpRequest"

    /**
     * Substituted for any reply that isInValidBody flags; it and the two strings below share the
     * code "error" and differ only in the message, so callers can parse them with the same model
     * as a server error.
     */
    private const val DEFAULT_JSON = "{\n" +
            "\"code\":\"error\",\n" +
            "\"message\": \"服务器错误\"\n" +
            "}"

    /**
     * Emitted before any request is built when isWebConnect reports no connected active network.
     */
    private const val INVALID_NET_JSON = "{\n" +
            "\"code\":\"error\",\n" +
            "\"message\": \"当前手机网络不可用, 请检查手机网络是否连接\"\n" +
            "}"

    /**
     * Emitted from each OkHttp onFailure, and from a body that breaks off while being read.
     */
    private const val INVALID_NET_FAIL_JSON = "{\n" +
            "\"code\":\"error\",\n" +
            "\"message\": \"网络链接超时\"\n" +
            "}"

    /**
     * Receives either the raw response text or one of the fixed error JSON strings through
     * onSuccess; onError is kept for exceptions.
     */
    interface IxviBexRequestCallback {
        fun onSuccess(body: String)
        fun onError(throwable: Throwable)
    }

    /**
     * Same split as IxviBexRequestCallback, but for the parsed result of a payment.
     */
    interface AlipayResultCallback {
        fun onAlipayResult(alipayResultData: AlipayResultData)
        fun onError(throwable: Throwable)
    }

    /**
     * Sends every file as a multipart form part named by its list index, so three files become
     * image0, image1 and image2, each typed application/octet-stream. fileType is appended
     * directly to the upload URL, and the token goes out as a Bearer header. With files null or
     * empty no part is added, and OkHttp's MultipartBody builder refuses to build a body without
     * parts, so the IllegalStateException it throws reaches callback.onError.
     */
    fun uploadFiles(fileType : String, files: List<File>?, token : String, callback: IxviBexRequestCallback): Disposable {
        return Observable.create { emitter: ObservableEmitter<String> ->

            if (!isWebConnect()) {
                emitter.onNext(INVALID_NET_JSON)
                emitter.onComplete()
                return@create
            }

            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            if (files != null) {
                for (i in files.indices) {
                    val file = files.get(i)
                    builder.addFormDataPart("image$i", file.name,
                            file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
                }
            }
            val requestBody = builder.build()
            Log.i(TAG, "uploadFiles requestBody = " + requestBody)
            val request = Request.Builder()
                    .url(UrlConstants.USER_UPLOAD_FILE + fileType)
                    .post(requestBody).addHeader("Authorization", "Bearer $token")
                    .build()
            val okHttpClient = OkHttpClient()
            okHttpClient.also {
                it.newBuilder()
                        .proxy(Proxy.NO_PROXY)
            }.apply {
                newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onNext(INVALID_NET_FAIL_JSON)
                        emitter.onComplete()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        if (body == null) {
                            emitter.onError(NullPointerException("Response body is null"))
                        } else {
                            // string() consumes the body and can only be called once per response.
                            // A reply cut off while it is read is a transport failure (OkHttp would
                            // only log it), here and in the other requests.
                            var responseStr = try { body.string() } catch (e: IOException) { return onFailure(call, e) }
                            // An HTML page sent in place of JSON, such as a gateway error page, is
                            // replaced by DEFAULT_JSON so that callers get the same JSON shape as
                            // for the other failures.
                            if (isInValidBody(responseStr)) {
                                emitter.onNext(DEFAULT_JSON)
                                emitter.onComplete()
                                return
                            }
                            emitter.onNext(responseStr)
                            emitter.onComplete()
                        }
                    }
                })
            }
        }
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { body ->
            if (body == null) {
                callback.onError(NullPointerException("Response body is null"))
            } else {
                // Runs on the main thread because of observeOn, so the callback may touch views;
                // the fixed error JSON strings also arrive here rather than in onError.
                callback.onSuccess(body)
            }
        }, Consumer<Throwable> { throwable -> callback.onError(throwable) })

    }

    /**
     * A call with three arguments resolves to this overload rather than to the default-parameter
     * one, because this one needs no default; it sends the request without an Authorization
     * header.
     */
    fun postJson(url: String, param: Map<out String?, Any?>, callback: IxviBexRequestCallback): Disposable {
        return postJson(url, param, null, callback)
    }

    /**
     * Serializes param as a JSON body and posts it, adding a Bearer Authorization header only when
     * token is non-null. The reply handling matches uploadFiles.
     */
    fun postJson(url: String, param: Map<out String?, Any?>, token: String? = null, callback: IxviBexRequestCallback): Disposable {
        return Observable.create { emitter: ObservableEmitter<String> ->
            if (!isWebConnect()) {
                emitter.onNext(INVALID_NET_JSON)
                emitter.onComplete()
                return@create
            }

            // Gson turns the map into a JSON object, so mapOf("id" to 5) becomes {"id":5}.
            val requestJson = Gson().toJson(param)
            // The body can carry a name and ID number, so only the address is logged.
            Log.i(TAG, "requestJson url = " + url)
            val requestBody = requestJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            var request = if (token == null) Request.Builder()
                    .url(url)
                    .post(requestBody).build() else
                Request.Builder()
                        .url(url)
                        .post(requestBody).addHeader("Authorization", "Bearer $token")
                        .build()
            val okHttpClient = OkHttpClient()
            okHttpClient.also {
                it.newBuilder()
                        .proxy(Proxy.NO_PROXY)
            }.apply {
                newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onNext(INVALID_NET_FAIL_JSON)
                        emitter.onComplete()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        if (body == null) {
                            emitter.onError(NullPointerException("Response body is null"))
                        } else {
                            var responseStr = try { body.string() } catch (e: IOException) { return onFailure(call, e) }
                            if (isInValidBody(responseStr)) {
                                emitter.onNext(DEFAULT_JSON)
                                emitter.onComplete()
                                return
                            }
                            emitter.onNext(responseStr)
                            emitter.onComplete()
                        }
                    }
                })
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { body ->
                    if (body == null) {
                        callback.onError(NullPointerException("Response body is null"))
                    } else {
                        callback.onSuccess(body)
                    }
                }, Consumer<Throwable> { throwable -> callback.onError(throwable) })

    }

    /**
     * payV2 blocks until the payment flow finishes, which is why the call runs on the io
     * scheduler. Its second argument asks the SDK to show its loading indicator. There is no
     * connectivity check here, and the outcome goes to onAlipayResult.
     */
    fun alipay(task: PayTask, data : String, callback: AlipayResultCallback) : Disposable {
        return Observable.create { emitter: ObservableEmitter<AlipayResultData> ->
            val result = task.payV2(data, true)
            // 获取result
            val type = object : TypeToken<AlipayResultData>() {
            }.type
            // payV2 returns a map of strings; round-tripping it through JSON lets Gson fill an
            // AlipayResultData from the map's entries. A Gson failure is thrown inside create and
            // reaches callback.onError.
            emitter.onNext(Gson().fromJson<AlipayResultData>(Gson().toJson(result), type))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AlipayResultData> { data ->
                    if (data == null) {
                        callback.onError(NullPointerException("Response body is null"))
                    } else {
                        callback.onAlipayResult(data)
                    }
                }, Consumer<Throwable> { throwable -> callback.onError(throwable) })
    }

    /**
     * Sends a plain GET with no headers added. Unlike the other requests, it logs the URL before
     * the connectivity check, so the URL is logged even when the request is then skipped.
     */
    fun getJson(url: String, callback: IxviBexRequestCallback): Disposable {
        return Observable.create { emitter: ObservableEmitter<String> ->
            Log.i(TAG, "requestUrl = " + url)
            if (!isWebConnect()) {
                emitter.onNext(INVALID_NET_JSON)
                emitter.onComplete()
                return@create
            }

            val request = Request.Builder()
                    .url(url).build()
            val okHttpClient = OkHttpClient()
            okHttpClient.also {
                it.newBuilder()
                        .proxy(Proxy.NO_PROXY)
            }.apply {
                newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onNext(INVALID_NET_FAIL_JSON)
                        emitter.onComplete()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        if (body == null) {
                            emitter.onError(NullPointerException("Response body is null"))
                        } else {
                            var responseStr = try { body.string() } catch (e: IOException) { return onFailure(call, e) }
                            if (isInValidBody(responseStr)) {
                                emitter.onNext(DEFAULT_JSON)
                                emitter.onComplete()
                                return
                            }
                            emitter.onNext(responseStr)
                            emitter.onComplete()
                        }
                    }
                })
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { body ->
                    if (body == null) {
                        callback.onError(NullPointerException("Response body is null"))
                    } else {
                        callback.onSuccess(body)
                    }
                }, Consumer<Throwable> { throwable -> callback.onError(throwable) })
    }

    /**
     * Posts param as an application/x-www-form-urlencoded body without an Authorization header. It
     * logs every encoded pair, values included.
     */
    fun postForm(url: String, param: Map<String, String?>, callback: IxviBexRequestCallback): Disposable {
        return Observable.create { emitter: ObservableEmitter<String> ->

            if (!isWebConnect()) {
                emitter.onNext(INVALID_NET_JSON)
                emitter.onComplete()
                return@create
            }

            val builder = FormBody.Builder()
            for ((key, value) in param) {
                // A null value is sent as an empty field, so "code" to null goes out as code=.
                builder.add(key, value.orEmpty())
            }
            val post = builder.build()
            val sb = StringBuilder()
            // Joins the encoded pairs with commas for the log, so a map of a to 1 and b to 2 first
            // builds "a=1,b=2,".
            for (i in 0 until post.size) {
                sb.append(post.encodedName(i) + "=" + post.encodedValue(i) + ",")
            }
            // strip the trailing comma
            if (sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1)
            }
            // The braces in the template are literal, so the example logs postForm:{a=1,b=2}, and
            // an empty map logs postForm:{}.
            Log.d(TAG, "postForm:{$sb}")
            val request = Request.Builder()
                    .url(url)
                    .post(post).build()
            OkHttpClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    emitter.onNext(INVALID_NET_FAIL_JSON)
                    emitter.onComplete()
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body
                    if (body == null) {
                        emitter.onError(NullPointerException("Response body is null"))
                    } else {
                        var responseStr = try { body.string() } catch (e: IOException) { return onFailure(call, e) }
                        if (isInValidBody(responseStr)) {
                            emitter.onNext(DEFAULT_JSON)
                            emitter.onComplete()
                            return
                        }
                        // Connectivity is checked a second time here, after the reply has been
                        // read, and the reply is only emitted while a connected network is still
                        // reported.
                        if (isWebConnect()) {
                            emitter.onNext(responseStr)
                            emitter.onComplete()
                        }
                    }
                }
            })
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { body ->
                    if (body == null) {
                        callback.onError(NullPointerException("Response body is null"))
                    } else {
                        callback.onSuccess(body)
                    }
                }, Consumer<Throwable> { throwable -> callback.onError(throwable) })
    }

    /**
     * Both tags must be present and the match is case-sensitive: "<html><body>502</body></html>"
     * returns true, while "<HTML>…</HTML>" or a body with only "<html>" returns false and is
     * passed through as is.
     */
    internal fun isInValidBody(body: String): Boolean {
        return body.contains("<html>") && body.contains("</html>")
    }

    /**
     * Uses the application context, so it can run off the main thread without an Activity. A null
     * active network, as in airplane mode, counts as not connected; otherwise the result is
     * NetworkInfo.isConnected.
     */
    fun isWebConnect(): Boolean {
        val cm = IxviBexApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.getActiveNetworkInfo()
        return if (networkInfo != null) {
            networkInfo.isConnected
        } else {
            false
        }
    }

}
