package com.renvinia.android.util

import android.content.Context
import android.util.Log
import com.renvinia.android.AppContainer
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends XML queries to the servers over one shared OkHttp client. Replies are handed to a
 * ResponseParser, which turns them into a CLZResponse.
 */
object QueryExecutor {
    private val LOG: String = QueryExecutor::class.java.simpleName

    /**
     * The one setting that points the app's server URLs elsewhere: the system property
     * renvinia.server, a base URL (the stand-in server of stubs/). Unset, requests go to the
     * vendor's hosts as written.
     */
    private val serverSetting = Interceptor { chain ->
        val request = chain.request()
        val base = System.getProperty("renvinia.server")?.toHttpUrlOrNull()
            ?: return@Interceptor chain.proceed(request)
        chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()).build())
    }

    /**
     * Shared by every request of the app, Picasso's downloads included.
     */
    @JvmStatic
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(serverSetting)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    enum class QueryType {
        GET,
        POST
    }

    interface ResponseParser {
        fun getResponseFromXml(xml: String): CLZResponse
    }

    fun interface QueryExecutorCallback {
        fun didExecuteQuery(result: String, response: CLZResponse)
    }

    /**
     * A file sent along with a query as a multipart part.
     */
    class ImageUpload(val bytes: ByteArray, val mimeType: String?, val fieldName: String, val fileName: String)

    /**
     * Sends the query as plain XML: a GET puts it in the q parameter, a POST in the q form
     * field. The request runs off the main thread whatever executeOnBackground says, and the
     * callback runs on the main thread with the reply text ("" when there was none).
     */
    @JvmStatic
    fun executeQuery(context: Context?, urlString: String, xmlQuery: String, queryType: QueryType, executeOnBackground: Boolean, parser: ResponseParser, callback: QueryExecutorCallback?) {
        AppContainer.applicationIoScope.launch {
            val request = when (queryType) {
                QueryType.GET -> Request.Builder().url(urlString.toHttpUrl().newBuilder().addQueryParameter("q", xmlQuery).build()).build()
                QueryType.POST -> Request.Builder().url(urlString).post(FormBody.Builder().add("q", xmlQuery).build()).build()
            }
            val (result, response) = execute(request, parser, false)
            withContext(Dispatchers.Main) {
                callback?.didExecuteQuery(result ?: "", response)
            }
        }
    }

    /**
     * Posts the query in the q field, obscured with CLZStringMangler, with the app name and the
     * user's account from prefs beside it and the optional file as a multipart part. The reply is
     * unmangled before it is parsed.
     */
    @JvmStatic
    @JvmOverloads
    suspend fun mangledQuery(context: Context?, appName: String?, prefs: Prefs, urlString: String, xmlQuery: String, parser: ResponseParser, imageUpload: ImageUpload? = null): CLZResponse = withContext(Dispatchers.IO) {
        val mangled = CLZStringMangler.mangledString(xmlQuery)
        val body = if (imageUpload == null) {
            FormBody.Builder()
                .add("q", mangled)
                .add("app", appName ?: "")
                .add("username", prefs.clzUserName ?: "")
                .add("password", prefs.clzPassword ?: "")
                .build()
        } else {
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("q", mangled)
                .addFormDataPart("app", appName ?: "")
                .addFormDataPart("username", prefs.clzUserName ?: "")
                .addFormDataPart("password", prefs.clzPassword ?: "")
                .addFormDataPart(imageUpload.fieldName, imageUpload.fileName, imageUpload.bytes.toRequestBody(imageUpload.mimeType?.toMediaTypeOrNull()))
                .build()
        }
        val request = Request.Builder().url(urlString).post(body).build()
        execute(request, parser, true).second
    }

    /**
     * A dialog with the response's message, or null when the response is not an error.
     */
    @JvmStatic
    fun getNewGenericErrorDialogForResponse(response: CLZResponse): ThreeButtonDialogFragment? {
        if (!response.isError) return null
        return ThreeButtonDialogFragment.newInstance("Error", response.responseMessage)
    }

    /**
     * Blocking; call off the main thread. A failed connection or an HTTP error status gives an
     * error response with code -1 and no reply text.
     */
    private fun execute(request: Request, parser: ResponseParser, unmangle: Boolean): Pair<String?, CLZResponse> {
        try {
            okHttpClient.newCall(request).execute().use { httpResponse ->
                if (!httpResponse.isSuccessful) {
                    return Pair(null, CLZResponse(true, -1, "Server error " + httpResponse.code))
                }
                val bodyText = httpResponse.body?.string() ?: ""
                val result = if (unmangle) CLZStringMangler.unmangledString(bodyText) else bodyText
                return Pair(result, parser.getResponseFromXml(result))
            }
        } catch (e: IOException) {
            Log.w(LOG, "Request to " + request.url + " failed", e)
            return Pair(null, CLZResponse(true, -1, "Could not connect to the server. Please check your internet connection."))
        }
    }
}
