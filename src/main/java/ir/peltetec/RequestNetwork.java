/*
 * Holds the headers, parameters and body mode of one outgoing call, together with the activity
 * whose UI thread receives the result. startRequestNetwork hands this object to the shared
 * RequestNetworkController, which reads it back through the getters when it builds the request.
 */
package ir.peltetec;

import android.app.Activity;

import java.util.HashMap;

public class RequestNetwork {
	private HashMap<String, Object> params = new HashMap<>();
	private HashMap<String, Object> headers = new HashMap<>();
	
	private Activity activity;
	
	private int requestType = 0;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The caller's map is kept by reference. Changes the caller makes before startRequestNetwork
	 * therefore reach the request.
	 */
	public void setHeaders(HashMap<String, Object> headers) {
		this.headers = headers;
	}
	
	/**
	 * requestType 0 sends the map as form fields (query string for GET), 1 as a JSON body.
	 */
	public void setParams(HashMap<String, Object> params, int requestType) {
		this.params = params;
		this.requestType = requestType;
	}
	
	public HashMap<String, Object> getParams() {
		return params;
	}
	
	public HashMap<String, Object> getHeaders() {
		return headers;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public void startRequestNetwork(String method, String url, String tag, RequestListener requestListener) {
		RequestNetworkController.getInstance().execute(this, method, url, tag, requestListener);
	}
	
	public interface RequestListener {
		public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		public void onErrorResponse(String tag, String message);
	}
}
