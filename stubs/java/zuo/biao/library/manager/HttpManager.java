/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.interfaces.OnFileDownloadListener;
import zuo.biao.library.interfaces.OnHttpFileResponseListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.interfaces.OnPreloadImageListener;

/**
 * HTTP over OkHttp. Every request is asynchronous and its listener is called on the main thread
 * with the response body, or with the exception (also for a status other than 2xx). The token,
 * when given, goes in the request header {@link #HEADER_TOKEN}. An instance for a Network opens
 * its sockets on that network. Proxies come from the JVM's proxy settings and https uses the
 * default trust store.
 */
public class HttpManager {

	public static final String HEADER_TOKEN = "token";
	/** Tag of upload calls, for cancelCall(uploadClient, TAG_UPLOAD). */
	public static final String TAG_UPLOAD = "upload";
	/** The client of the last upload. */
	public static OkHttpClient uploadClient;

	private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
	/** Progress of a download is reported each time this many bytes more have been read. */
	private static final int PROGRESS_STEP = 100 * 1024;

	private static HttpManager instance;

	private final Network network;
	private final OkHttpClient client;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpManager(Network network) {
		this.network = network;
		client = newClientBuilder().build();
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager(null);
		}
		return instance;
	}

	/** An instance whose requests go over the given network; the default one for null. */
	public static HttpManager getInstance(Network network) {
		return network == null ? getInstance() : new HttpManager(network);
	}

	private OkHttpClient.Builder newClientBuilder() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS);
		if (network != null) {
			builder.socketFactory(network.getSocketFactory());
		}
		return builder;
	}

	/** A new client for one download (the caller shuts it down when done). */
	public OkHttpClient getHttpDownloadClient(String url) {
		return newClientBuilder().readTimeout(60, TimeUnit.SECONDS).build();
	}

	/** Sends json as the body with the given method (POST, PUT, DELETE). */
	public void doRequest(String json, String url, int requestCode, String token, String method, OnHttpResponseListener listener) {
		Request.Builder builder;
		try {
			builder = newRequest(url, token).method(method, RequestBody.create(json == null ? "" : json, JSON_TYPE));
		} catch (Exception e) {
			respond(listener, requestCode, null, e);
			return;
		}
		enqueue(client, builder.build(), requestCode, listener);
	}

	public void get(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
		get(params, url, requestCode, null, listener);
	}

	/** GET with the params, if any, added to the query. */
	public void get(Map<String, Object> params, String url, int requestCode, String token, OnHttpResponseListener listener) {
		Request request;
		try {
			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			request = newRequest(urlBuilder.build().toString(), token).get().build();
		} catch (Exception e) {
			respond(listener, requestCode, null, e);
			return;
		}
		enqueue(client, request, requestCode, listener);
	}

	public void getAsync(Map<String, Object> params, String url, int requestCode, String token, OnHttpResponseListener listener) {
		get(params, url, requestCode, token, listener);
	}

	/** POSTs the files as multipart/form-data, each in a part named "file" of type fileType. */
	public void upload(List<File> files, String url, String fileType, int requestCode, String token, OnHttpResponseListener listener) {
		Request request;
		try {
			MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (File file : files) {
				body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get(fileType)));
			}
			request = newRequest(url, token).tag(TAG_UPLOAD).post(body.build()).build();
		} catch (Exception e) {
			respond(listener, requestCode, null, e);
			return;
		}
		uploadClient = newClientBuilder().writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
		enqueue(uploadClient, request, requestCode, listener);
	}

	/** Cancels the client's queued and running calls tagged with tag. */
	public static void cancelCall(OkHttpClient client, Object tag) {
		if (client == null) {
			return;
		}
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/** Fetches and decodes an image; the listener gets the response headers and the bitmap. */
	public void preloadImage(final String url, final int requestCode, final OnPreloadImageListener listener) {
		Request request;
		try {
			request = newRequest(url, null).build();
		} catch (final Exception e) {
			mainHandler.post(() -> listener.onPreloadError(url, requestCode, e));
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mainHandler.post(() -> listener.onPreloadError(url, requestCode, e));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (Response r = response) {
					checkStatus(r);
					final Bitmap bitmap = BitmapFactory.decodeStream(r.body().byteStream());
					if (bitmap == null) {
						throw new IOException("not an image: " + url);
					}
					final Map<String, Object> headers = new LinkedHashMap<>();
					for (String name : r.headers().names()) {
						headers.put(name, r.header(name));
					}
					mainHandler.post(() -> listener.onPreloadFinish(url, requestCode, headers, bitmap));
				} catch (final Exception e) {
					mainHandler.post(() -> listener.onPreloadError(url, requestCode, e));
				}
			}
		});
	}

	/** Downloads url to dirPath/fileName; the listener gets the file or the exception. */
	public void downloadFile(final String url, final int requestCode, final String dirPath, final String fileName,
							 final OnHttpFileResponseListener listener) {
		download(url, dirPath, fileName, requestCode, new OnFileDownloadListener() {
			@Override
			public void onDownloadFinish(String url, String fileName, int requestCode, File file) {
				listener.onHttpFileResponse(requestCode, file, null);
			}

			@Override
			public void onDownloadError(String url, String fileName, int requestCode, Exception e) {
				listener.onHttpFileResponse(requestCode, null, e);
			}

			@Override
			public void onDownloadProgress(String url, String fileName, int bytes, int requestCode) {
			}
		});
	}

	/**
	 * Downloads url to dirPath/fileName, reporting progress every 100 KiB (bytes read since the
	 * last report) and at the end, then asks the media scanner to index the file.
	 */
	public void downloadFileToGallery(String url, String dirPath, String fileName, int requestCode, OnFileDownloadListener listener) {
		download(url, dirPath, fileName, requestCode, listener);
	}

	private void download(final String url, final String dirPath, final String fileName, final int requestCode,
						  final OnFileDownloadListener listener) {
		Request request;
		try {
			request = newRequest(url, null).build();
		} catch (final Exception e) {
			mainHandler.post(() -> listener.onDownloadError(url, fileName, requestCode, e));
			return;
		}
		getHttpDownloadClient(url).newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mainHandler.post(() -> listener.onDownloadError(url, fileName, requestCode, e));
			}

			@Override
			public void onResponse(Call call, Response response) {
				final File file = new File(dirPath, fileName);
				try (Response r = response) {
					checkStatus(r);
					File dir = file.getParentFile();
					if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
						throw new IOException("cannot create " + dir);
					}
					byte[] buffer = new byte[8192];
					int chunk = 0;
					try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							chunk += n;
							if (chunk >= PROGRESS_STEP) {
								final int bytes = chunk;
								mainHandler.post(() -> listener.onDownloadProgress(url, fileName, bytes, requestCode));
								chunk = 0;
							}
						}
					}
					final int rest = chunk;
					mainHandler.post(() -> {
						listener.onDownloadProgress(url, fileName, rest, requestCode);
						BaseApplication.getInstance().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)));
						listener.onDownloadFinish(url, fileName, requestCode, file);
					});
				} catch (final Exception e) {
					file.delete();
					mainHandler.post(() -> listener.onDownloadError(url, fileName, requestCode, e));
				}
			}
		});
	}

	private static Request.Builder newRequest(String url, String token) {
		Request.Builder builder = new Request.Builder().url(url);
		if (token != null) {
			builder.header(HEADER_TOKEN, token);
		}
		return builder;
	}

	private static void checkStatus(Response response) throws IOException {
		if (!response.isSuccessful()) {
			throw new IOException("HTTP " + response.code() + " " + response.request().url());
		}
	}

	private void enqueue(OkHttpClient client, Request request, final int requestCode, final OnHttpResponseListener listener) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				respond(listener, requestCode, null, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (Response r = response) {
					checkStatus(r);
					respond(listener, requestCode, r.body().string(), null);
				} catch (Exception e) {
					respond(listener, requestCode, null, e);
				}
			}
		});
	}

	private void respond(final OnHttpResponseListener listener, final int requestCode, final String body, final Exception e) {
		if (listener != null) {
			mainHandler.post(() -> listener.onHttpResponse(requestCode, body, e));
		}
	}
}
