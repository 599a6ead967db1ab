/*
 * Logs OkHttp requests and responses at a settable level and runs as a client interceptor.
 * intercept first prints the request, then runs it while timing the round trip, then passes the
 * response to formatResponse, which prints it and returns a response whose body can still be read.
 * At NONE, the default, requests pass straight through with no logging. Failures while building
 * the log text are caught and logged, so they do not stop a request; a failure of the request
 * itself is logged and rethrown.
 */
package com.ixvivel.cache.log;

import okhttp3.Interceptor;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import com.ixvivel.libs.util.JsonFormatter;
import com.ixvivel.libs.util.LogUtil;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

 public class LoggingInterceptor implements Interceptor {
	 
	   private static final Charset UTF8 = Charset.forName("UTF-8");
	   /**
	    * volatile because setPrintLevel may run on a different thread from the one executing
	    * intercept, which reads the level on every request.
	    */
	   private volatile Level printLevel = Level.NONE;
	   private final String tag;
	 
	   public LoggingInterceptor(String tag) {
	        this.tag = tag;
	   }

	   @Override
	   public Response intercept(Chain chain) throws IOException{
			Request request = chain.request();
			//不打印日志时直接执行请求
			if (printLevel == Level.NONE) {
				return chain.proceed(request);
			} 
			//先打印请求信息，执行请求后再打印响应信息
			logRequest(request, chain.connection());
			long t1 = System.nanoTime();
			Response response = null;
			try {
				response = chain.proceed(request);
			} catch (Exception e) {
				LogUtil.e(tag, "HTTP FAILED: " + e);
				// Rethrown so the caller still sees the failure; only the log line is added.
				throw e;
			}
			long t2 = System.nanoTime();
			// The time covers only chain.proceed, not request logging; e.g. 250000000 ns becomes
			// 250 ms.
			long tookMs = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
			response = formatResponse(response, tookMs);
			return response;
		}
	   
	  private void logRequest(Request request, Connection connection) throws IOException {
			boolean logBody = printLevel == Level.BODY;
			boolean logHeaders = printLevel == Level.BODY || printLevel == Level.HEADERS;
			RequestBody requestBody = request.body();
			boolean hasRequestBody = requestBody != null;
			Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
			String method = request.method();
			try {
				StringBuffer sb = new StringBuffer("请求:");
				sb.append(method).append(" ").append(protocol).append(" ");
				if (logHeaders) {
					Headers headers = request.headers();
					for (int i = 0, count = headers.size(); i < count; i++) {
						sb.append("\n").append(headers.name(i)).append(": ").append(headers.value(i));
					}
					sb.append("\n").append(request.url());
					// The header text is printed here unless a body will be appended below, in
					// which case it is printed once together with the body.
					if("GET".equals(method) || !(logBody && hasRequestBody)){
						LogUtil.d(tag, sb.toString());
					}
					if (logBody && hasRequestBody) {
						if (isPrintable(requestBody.contentType())) {
							logRequestBody(sb, request);
						} else {
							sb.append(" 可能是文件，参数过长无法打印，已忽略…");
							LogUtil.d(tag, sb.toString());
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, "网络日志拦截出错", e);
			}
		}

		private void logRequestBody(StringBuffer sb, Request request) {
			try {
				// The body is written into an in-memory buffer and read back as text, using the
				// content type's charset, or UTF-8 when none is given.
				final Request copy = request.newBuilder().build();
				Buffer buffer = new Buffer();
				copy.body().writeTo(buffer);
				Charset charset = UTF8;
				MediaType contentType = copy.body().contentType();
				if (contentType != null) {
					charset = contentType.charset(UTF8);
				}
				sb.append("?").append(buffer.readString(charset));
				LogUtil.d(tag, sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private Response formatResponse(Response response, long tookMs) {
			Response rsp = response.newBuilder().build();
			ResponseBody responseBody = rsp.body();
			boolean logBody = printLevel == Level.BODY;
			boolean logHeaders = printLevel == Level.BODY || printLevel == Level.HEADERS;
			try {
				StringBuffer sb = new StringBuffer("响应:");
				sb.append(rsp.request().url()).append("\n").append(rsp.code()).append(' ').append(rsp.message()).append(' ').append("耗时:").append(tookMs).append("ms");
				if (logHeaders) {
					Headers headers = rsp.headers();
					for (int i = 0, count = headers.size(); i < count; i++) {
						sb.append("\n").append(headers.name(i)).append(": ").append(headers.value(i));
					}
					if (logBody && HttpHeaders.hasBody(rsp)) {
						if (isPrintable(responseBody.contentType())) {
							// string() reads the body to its end, so a new body is built from the
							// same text and placed on the returned response; returning the
							// original would leave later readers a body that is already consumed.
							String stringBody = responseBody.string();
							sb.append("\n").append(new JsonFormatter().format(stringBody));
							LogUtil.d(tag, sb.toString());
							responseBody = ResponseBody.create(responseBody.contentType(), stringBody);
							return response.newBuilder().body(responseBody).build();
						} else {
							sb.append("\n").append("请求结果可能带文件，过长无法打印，已忽略…");
						}
					}
					LogUtil.d(tag, sb.toString());
				}
			} catch (Exception e) {
				LogUtil.e(tag, "网络日志拦截出错", e);
			}
			// Reached for non-printable or empty bodies, for levels below BODY and after logging
			// failures; the original response object is returned.
			return response;
		}

		private static boolean isPrintable(MediaType mediaType) {
			if (mediaType == null) {
				return false;
			}
			if (mediaType.type() != null && mediaType.type().equals("text")) {
				return true;
			}
			String subtype = mediaType.subtype();
			if (subtype != null) {
				subtype = subtype.toLowerCase();
				if (subtype.contains("x-www-form-urlencoded") || subtype.contains("json") || subtype.contains("xml") || subtype.contains("html")) { //是否可以直接打印的数据类型
					return true;
				}
			}
			return false;
		}


	public static enum Level {
		NONE,       //不打印log
		BASIC,
		HEADERS,    //请求/响应行 + 头
		BODY        //请求/响应行 + 头 + 体
	}

	/**
	 * Takes effect from the next intercepted request.
	 */
	public void setPrintLevel(Level printLevel) {
		this.printLevel = printLevel;
	}

}
