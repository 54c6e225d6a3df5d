/*
 * Blocking HTTP helpers that return the response body as a string. The OkHttp methods build a new
 * client on each call with a 10 s connect and 30 s read and write timeout. They return the body
 * only for status 200 and null for any other status or an IOException. getBaseBuilder adds a JSON
 * Content-Type header to every OkHttp request, including GETs and form posts. post uses
 * HttpURLConnection instead and returns "" on any exception. None of these calls should run on the
 * UI thread.
 */
package com.fenbebex.boost.clean.http;

import android.net.Uri;
import android.text.TextUtils;

import com.fenbebex.boost.clean.utils.DLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
	/**
	 * post请求
	 */
	public static String postJson(final String url, final String json) {
		// Passes null headers, so only the base JSON Content-Type header is sent.
		return postJson(url, null, json);
	}

	/**
	 * post上传头像
	 */
	public static String postAvatar(final String url, final String fileName) {
		OkHttpClient client = new OkHttpClient();
		client = client.newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
		Request request;
		// With a file name, the body is a multipart form with one "avatar" part typed image/png.
		// Without one, no body is set and the builder's default method, GET, is used.
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			RequestBody requestBody = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("avatar", file.getName(),
							RequestBody.create(MediaType.parse("image/png"), file)).build();
			request = new Request.Builder().url(url).post(requestBody).build();
		} else {
			Request.Builder builder = new Request.Builder();
			builder.addHeader("Content-Type", "application/json; charset=utf-8");
			builder.url(url);
			request = builder.build();
		}
		try {
			Response response = client.newCall(request)
					.execute();
			if (response != null) {
				if (response.code() == 200) {
					return response.body().string();
				} else {
					// A non-200 status is logged together with its body text before null is
					// returned.
					DLog.d("OkHttpUtils", "code=" + response.code() + "_" + response.body().string());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * post请求
	 */
	public static String postJson(final String url, HashMap<String, String> headers, HashMap<String, Object> params) {
		// Each entry becomes a JSON field, so {"a": 1} is sent as {"a":1}. A key that JSONObject
		// rejects is skipped. With null params the JSON stays empty, and the request goes out
		// without a body.
		String json = "";
		if (params != null) {
			JSONObject jsonObject = new JSONObject();
			for (String key : params.keySet()) {
				try {
					jsonObject.put(key, params.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = jsonObject.toString();
		}
		return postJson(url, headers, json);
	}

	public static String postJson(final String url, HashMap<String, String> headers, final String json) {
		OkHttpClient client = new OkHttpClient();
		client = client.newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();

		Request.Builder builder = null;
		// Caller headers are added after the base Content-Type header, because getBuilder starts
		// from getBaseBuilder.
		if (headers != null) {
			builder = getBuilder(headers);
		}else {
			builder = getBaseBuilder();
		}
		builder.url(url);
		// The body is attached only for non-empty JSON. Otherwise post is never called, so the
		// request is sent as a GET.
		if (!TextUtils.isEmpty(json)) {
			RequestBody body = RequestBody.create(MediaType
					.parse("application/json; charset=utf-8"), json);
			builder.post(body);

			DLog.d("OkHttpUtils postJson", "request url: " + url);
			DLog.d("OkHttpUtils postJson", "request body: " + json);
			if (headers != null) {
				DLog.d("OkHttpUtils postJson", "request headers: " + headers.toString());
			}
		}

		Request request = builder.build();
		try {
			Response response = client.newCall(request).execute();
			if (response != null) {
				if (response.code() == 200) {
					return response.body().string();
				} else {
					DLog.d("OkHttpUtils", "code=" + response.code());
					response.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * post请求
	 */
	public static String postForm(final String url, HashMap<String, Object> params) {
		return postForm(url, null, params);
	}

	/**
	 * Each value is converted with + "", so a null value is sent as the text "null". With null
	 * params no form body is attached and the request is sent as a GET.
	 */
	public static String postForm(final String url,HashMap<String, String> headers,
			HashMap<String, Object> params) {
		OkHttpClient client = new OkHttpClient();
		client = client.newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
		Request.Builder builder = null;
		if (headers != null) {
			builder = getBuilder(headers);
		}else {
			builder = getBaseBuilder();
		}
		builder.url(url);
		if (params != null) {
			FormBody.Builder formBodyBuilder = new FormBody.Builder();
			for (String key : params.keySet()) {
				formBodyBuilder.add(key, params.get(key) + "");
			}
			builder.post(formBodyBuilder.build());

			DLog.d("OkHttpUtils postForm", "request url: " + url);
			DLog.d("OkHttpUtils postForm", "request formBody: " + params.toString());
			if (headers != null) {
				DLog.d("OkHttpUtils postForm", "request headers: " + headers.toString());
			}
		}
		Request request = builder.build();
		try {
			Response response = client.newCall(request).execute();
			if (response != null) {
				if (response.code() == 200) {
					return response.body().string();
				} else {
					DLog.d("OkHttpUtils", "code=" + response.code());
					response.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get请求
	 */
	public static String okHttpGet(String url) {
		// The public GET wrappers also catch unchecked exceptions, such as a malformed URL, and
		// return null.
		try {
			return okHttpGet(url, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String okHttpGet(String url, HashMap<String, Object> params) {
		try {
			return okHttpGet(url, null, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String okHttpGet(String url, HashMap<String, String> headers, HashMap<String, Object> params) {
		OkHttpClient client = new OkHttpClient();
		client = client.newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
		Request.Builder builder = null;
		if (headers != null) {
			builder = getBuilder(headers);
		}else {
			builder = getBaseBuilder();
		}
		// Params are appended with their values URL-encoded. "?" opens the query only when the URL
		// has none yet, otherwise "&" is used: "/p" with a=1, b=2 becomes "/p?a=1&b=2", in HashMap
		// iteration order.
		int index = 0;
		if (params != null) {
			for (String key : params.keySet()) {
				if (index == 0 && !url.contains("?")) {
					url += "?" + key + "=" + Uri.encode(String.valueOf(params.get(key)));
				} else {
					url += "&" + key + "=" + Uri.encode(String.valueOf(params.get(key)));
				}
				index++;
			}
		}
		DLog.d("OkHttpUtils", "url=" + url);
		builder.url(url);
		Request request = builder.build();
		try {
			Response response = client.newCall(request).execute();
			if (response != null) {
				// The status is logged before the check, so every response code shows in the log.
				DLog.d("OkHttpUtils", "code=" + response.code());
				if (response.code() == 200) {
					return response.body().string();
				}
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Request.Builder getBaseBuilder(){
		Request.Builder builder = new Request.Builder();
		builder.addHeader("Content-Type", "application/json; charset=utf-8");
		return builder;
	}

	/**
	 * Header values are appended, so a caller's own Content-Type is added after the default value
	 * rather than replacing it.
	 */
	public static Request.Builder getBuilder(HashMap<String, String> headers){
		Request.Builder builder = getBaseBuilder();
		if (headers != null) {
			for(String key:headers.keySet()){
				builder.addHeader(key,headers.get(key));
			}
		}
		return builder;
	}

	/**
	 * Sends the bytes as a POST over HttpURLConnection with a form-urlencoded Content-Type and
	 * redirects not followed. A null byte array sends no body.
	 */
	public static String post(String url, HashMap<String, String> headers, byte[] bytes) {
		DLog.i("OkHttpUtils post url", url);
		HttpURLConnection conn = null;
		try {
			// 创建连接
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// addRequestProperty adds to properties already set, so a caller's Content-Type does
			// not remove the form-urlencoded one.
			if (headers != null) {
				for (String key : headers.keySet()) {
					conn.addRequestProperty(key, headers.get(key));
				}
			}

			conn.connect();
			if (bytes != null) {
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				// 发送请求参数
				out.write(bytes);
				out.flush();
				out.close();
			}

			// 读取响应
			final InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			String line = null;
			String allLine = "";
			// Lines are joined with no separator, so the line breaks in the response are dropped.
			while ((line = reader.readLine()) != null) {
				allLine = allLine + line;
			}
			in.close();
			reader.close();
			conn.disconnect();
			return allLine;
		} catch (final Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
			return "";
		}
	}
}
