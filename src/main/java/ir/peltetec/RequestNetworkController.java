/*
 * Turns a RequestNetwork's settings into an OkHttp request and runs it asynchronously on one
 * lazily built client. Headers are copied as strings. Parameters become a query string, a form
 * body or a Gson JSON body, depending on the method and the request type. Results are handed back
 * through the listener with the caller's tag, so one listener can serve several calls.
 */
package ir.peltetec;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the requests of every RequestNetwork with one OkHttp client. Any HTTP reply reaches
 * onResponse, whatever its status; only a transport failure reaches onErrorResponse. Both run on
 * the UI thread of the activity that asked.
 */
public class RequestNetworkController {
	public static final String GET = "GET";
	public static final String POST = "POST";
	
	public static final int REQUEST_PARAM = 0;
	
	/**
	 * The connect timeout is 15 s; reads and writes share the 25 s value.
	 */
	private static final int SOCKET_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 25000;
	
	private static RequestNetworkController mInstance;
	
	protected OkHttpClient client;
	
	/**
	 * synchronized so that two threads asking at once create only one controller, and through it
	 * one client.
	 */
	public static synchronized RequestNetworkController getInstance() {
		if (mInstance == null) {
			mInstance = new RequestNetworkController();
		}
		return mInstance;
	}
	
	private OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient.Builder()
			.connectTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
			.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
			.writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
			.build();
		}
		return client;
	}
	
	public void execute(final RequestNetwork requestNetwork, String method, String url, final String tag, final RequestNetwork.RequestListener requestListener) {
		Request.Builder reqBuilder = new Request.Builder();
		Headers.Builder headerBuilder = new Headers.Builder();
		for (Map.Entry<String, Object> header : requestNetwork.getHeaders().entrySet()) {
			// String.valueOf turns a null header value into the text "null" instead of failing.
			headerBuilder.add(header.getKey(), String.valueOf(header.getValue()));
		}
		try {
			if (requestNetwork.getRequestType() == REQUEST_PARAM) {
				// Only request type 0 with GET puts parameters in the URL. Any other method with
				// type 0 sends them as a form-encoded body.
				if (method.equals(GET)) {
					// HttpUrl.parse returns null for a URL it cannot parse. The resulting
					// exception lands in the catch below.
					HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
					for (Map.Entry<String, Object> param : requestNetwork.getParams().entrySet()) {
						httpBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
					}
					reqBuilder.url(httpBuilder.build()).headers(headerBuilder.build()).get();
				} else {
					FormBody.Builder formBuilder = new FormBody.Builder();
					for (Map.Entry<String, Object> param : requestNetwork.getParams().entrySet()) {
						formBuilder.add(param.getKey(), String.valueOf(param.getValue()));
					}
					reqBuilder.url(url).headers(headerBuilder.build()).method(method, formBuilder.build());
				}
			} else {
				RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(requestNetwork.getParams()));
				// OkHttp rejects a body on GET, so for GET the JSON built above is dropped and the
				// call goes out without parameters.
				reqBuilder.url(url).headers(headerBuilder.build()).method(method, method.equals(GET) ? null : reqBody);
			}
			getClient().newCall(reqBuilder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					requestNetwork.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
				
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// The body is read and trimmed here, on OkHttp's worker thread, so the UI
					// thread only receives the finished string.
					final String responseBody = response.body().string().trim();
					final HashMap<String, Object> map = new HashMap<>();
					for (String name : response.headers().names()) {
						// Headers.get returns the last value for a repeated name, so the map keeps
						// one value per header name.
						map.put(name, response.headers().get(name) != null ? response.headers().get(name) : "null");
					}
					requestNetwork.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onResponse(tag, responseBody, map);
						}
					});
				}
			});
		} catch (Exception e) {
			// Errors raised while building the request are reported at once on the calling thread,
			// not posted through runOnUiThread.
			requestListener.onErrorResponse(tag, e.getMessage());
		}
	}
}
