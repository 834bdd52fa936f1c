/*
 * Bridges a Flutter method channel to native work: calls are dispatched by method name to a
 * captcha trigger, an OkHttp request, or cancellation of such a request. HTTP calls run
 * asynchronously; each is stored in httpCalls under the Dart-supplied requestId from enqueue until
 * it completes, fails or is cancelled. Replies are posted to the main looper through replySuccess
 * or replyError, which share a per-request flag so only the first reply reaches Dart. Captcha
 * results flow the other way: verifyCodeResult pushes them to Dart as a separate invocation, not
 * as a reply.
 */
package com.veltazo.android;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltazo.android.captcha.CaptchaManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Param
 * <p>
 *       graphics_verify_code        验证验证码
 *       native_http_request         原生网络请求
 *       native_http_cancel          取消原生网络请求
 * </p>
 * @ReturnParam
 * <p>
 *       graphics_verify_code_result      验证码验证结果
 * </p>
 */
public class ZWPlugMethodChannel {
    public MethodChannel mMethodChannel;
    public static final String GRAPHICS_VERIFY_CODE = "graphics_verify_code";
    public static final String GRAPHICS_VERIFY_CODE_RESULT = "graphics_verify_code_result";
    public static final String NATIVE_HTTP_REQUEST = "native_http_request";
    public static final String NATIVE_HTTP_CANCEL = "native_http_cancel";
    private static final String DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8";
    /**
     * OkHttp invokes its callbacks on its own dispatcher threads, so every reply is posted here to
     * answer the Flutter Result on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared between dispatcher callbacks and cancellation, hence the concurrent map; reusing an
     * id still in flight overwrites the earlier entry, so a later cancel reaches only the newest
     * call.
     */
    private final Map<String, Call> httpCalls = new ConcurrentHashMap<>();
    private OkHttpClient httpClient;

    public ZWPlugMethodChannel(DartExecutor dartExecutor){
        // The channel name must match the one opened on the Dart side; the handler is registered
        // at once, so calls are answered from construction onward.
        mMethodChannel = new MethodChannel(dartExecutor.getBinaryMessenger(), "zaiwang_plugin");
        mMethodChannel.setMethodCallHandler(this::onMethodCall);
    }

    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result){
        // Answered with null immediately; the captcha outcome arrives later through
        // verifyCodeResult as a graphics_verify_code_result invocation.
        if (TextUtils.equals(GRAPHICS_VERIFY_CODE,methodCall.method)){
            CaptchaManager.getInstance().verifyWithCaptcha();
            result.success(null);
            return;
        }

        if (TextUtils.equals(NATIVE_HTTP_REQUEST, methodCall.method)) {
            nativeHttpRequest(methodCall, result);
            return;
        }

        if (TextUtils.equals(NATIVE_HTTP_CANCEL, methodCall.method)) {
            nativeHttpCancel(methodCall);
            // Cancel always succeeds with null, whether or not a matching call was found.
            result.success(null);
            return;
        }

        result.notImplemented();
    }

    /*验证验证码后结果返回*/
    public void verifyCodeResult(String result){
        // Copies only top-level keys, e.g. {"ok":true,"code":0} becomes a map with ok=true and
        // code=0; malformed JSON escapes as a RuntimeException and nothing is sent to Dart.
        Map<String,Object> resultMap = new HashMap<>();

        try {
            JSONObject resultJson = new JSONObject(result);
            Iterator<String> iterator = resultJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                resultMap.put(key,resultJson.get(key));
            }

            mMethodChannel.invokeMethod(GRAPHICS_VERIFY_CODE_RESULT, resultMap);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void nativeHttpRequest(MethodCall methodCall, MethodChannel.Result result) {
        String requestId = methodCall.argument("requestId");
        String url = methodCall.argument("url");
        String requestMethod = methodCall.argument("method");
        String body = methodCall.argument("body");
        Map<String, Object> extra = methodCall.argument("headers");
        // requestId, url and method are required while body and headers are optional; this error
        // is sent before any call is registered.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(requestMethod)) {
            result.error("unknown", "请求参数缺失", null);
            return;
        }

        // Failure, cancellation and the outer catch can each try to reply; the flag lets only the
        // first answer the Result, which may be answered once.
        final AtomicBoolean replied = new AtomicBoolean(false);
        try {
            Headers.Builder headerBuilder = new Headers.Builder();
            String contentType = null;
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    // Null keys or values are skipped; add keeps repeated names as separate header
                    // lines instead of replacing them.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    String key = String.valueOf(entry.getKey());
                    String value = String.valueOf(entry.getValue());
                    headerBuilder.add(key, value);
                    // Matched case-insensitively; the last such header sets the body's media type,
                    // otherwise DEFAULT_CONTENT_TYPE is used.
                    if ("content-type".equalsIgnoreCase(key)) {
                        contentType = value;
                    }
                }
            }

            // A fixed locale keeps the method comparisons below independent of the device locale.
            String method = requestMethod.toUpperCase(Locale.ENGLISH);
            RequestBody requestBody = null;
            if (body != null) {
                requestBody = RequestBody.create(body, MediaType.parse(contentType == null ? DEFAULT_CONTENT_TYPE : contentType));
            } else if (requiresRequestBody(method)) {
                requestBody = RequestBody.create(new byte[0], null);
            }
            // Runs after body creation, so GET with body "x" still goes out bodiless, since OkHttp
            // rejects a body on GET and HEAD.
            if (!permitsRequestBody(method)) {
                requestBody = null;
            }

            // An invalid URL or method throws here and becomes an unknown error in the outer
            // catch.
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerBuilder.build())
                    .method(method, requestBody)
                    .build();
            Call call = getHttpClient().newCall(request);
            // Registered before enqueue so a cancel arriving while the call is queued can still
            // find it.
            httpCalls.put(requestId, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    httpCalls.remove(requestId);
                    // A cancelled call is reported to Dart as success with null rather than as an
                    // error.
                    if (call.isCanceled()) {
                        replySuccess(result, replied, null);
                        return;
                    }
                    replyError(result, replied, errorCode(e), e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String responseText = "";
                    try {
                        ResponseBody responseBody = response.body();
                        // Reads the whole body into memory; if the read fails because the call was
                        // cancelled mid-body, that is also reported as a null success.
                        responseText = responseBody == null ? "" : responseBody.string();
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    } catch (IOException e) {
                        if (call.isCanceled()) {
                            replySuccess(result, replied, null);
                            return;
                        }
                        replyError(result, replied, "connection", e.getMessage());
                        return;
                    } finally {
                        // Runs on both the success and read-failure paths, so the entry never
                        // outlives the callback.
                        httpCalls.remove(requestId);
                    }

                    Map<String, Object> responseData = new HashMap<>();
                    responseData.put("statusCode", response.code());
                    responseData.put("statusMessage", response.message());
                    Map<String, String> headers = new HashMap<>();
                    // One entry per name; when a name repeats, Response.header keeps only its last
                    // value.
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name, ""));
                    }
                    responseData.put("headers", headers);
                    responseData.put("body", responseText);
                    // Any HTTP status, including 4xx and 5xx, is delivered as success; only
                    // transport failures become errors.
                    replySuccess(result, replied, responseData);
                }
            });
        } catch (Exception e) {
            httpCalls.remove(requestId);
            replyError(result, replied, "unknown", e.getMessage());
        }
    }

    private void nativeHttpCancel(MethodCall methodCall) {
        String requestId = methodCall.argument("requestId");
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        // Removed before cancelling; the cancelled call's callback then replies null. Empty or
        // unknown ids are ignored.
        Call call = httpCalls.remove(requestId);
        if (call != null) {
            call.cancel();
        }
    }

    private void replySuccess(MethodChannel.Result result, AtomicBoolean replied, Object data) {
        mainHandler.post(() -> {
            if (replied.compareAndSet(false, true)) {
                result.success(data);
            }
        });
    }

    private void replyError(MethodChannel.Result result, AtomicBoolean replied, String code, String message) {
        mainHandler.post(() -> {
            if (replied.compareAndSet(false, true)) {
                result.error(code, message, null);
            }
        });
    }

    private String errorCode(IOException e) {
        // SocketTimeoutException is itself an InterruptedIOException, and OkHttp call timeouts
        // surface as the latter, so both map to timeout; other IOExceptions become ssl or
        // connection.
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            return "timeout";
        }
        if (e instanceof SSLException) {
            return "ssl";
        }
        return "connection";
    }

    private static boolean requiresRequestBody(String method) {
        return "POST".equals(method)
                || "PUT".equals(method)
                || "PATCH".equals(method)
                || "PROPPATCH".equals(method)
                || "REPORT".equals(method);
    }

    private static boolean permitsRequestBody(String method) {
        return !"GET".equals(method) && !"HEAD".equals(method);
    }

    /**
     * Synchronized so concurrent first requests cannot build two clients; 30-second timeouts, no
     * retry on failed connections, and up to 20 concurrent requests per host instead of OkHttp's
     * default of five.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            httpClient.dispatcher().setMaxRequestsPerHost(20);
        }
        return httpClient;
    }
}
