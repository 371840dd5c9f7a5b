package app.net;

import app.main.AppController;
import app.ui.BaseForm;
import com.codename1.io.ConnectionRequest;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.JSONParser;
import com.codename1.io.MultipartRequest;
import com.codename1.io.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Calls the app's server: protocol://host:port/service with the app key in the "appKey" header.
 * Parameters go as a JSON body when posted, or as URL arguments. The server answers
 * {"status": 1, "data": [rows]}, where status 1 is success; an optional "message" is kept as a
 * message of the app. Every call blocks until it is answered.
 */
public class ServerClient {
	/**
	 * True until a response has been read.
	 */
	protected boolean hasError;
	private final boolean reportStatus;
	private String service;
	private int resultCode;
	private List<Map<String, Object>> rows;
	private String message;

	/**
	 * @param reportStatus whether the outcome of each call sets the connection status icon
	 */
	public ServerClient(boolean reportStatus) {
		this.reportStatus = reportStatus;
	}

	public static ServerClient getInstance(boolean reportStatus) {
		return new ServerClient(reportStatus);
	}

	/**
	 * Calls a service; the rows of the answer, or null when it failed.
	 * @param post true to post the parameters as JSON, false to send them as URL arguments
	 */
	public List<Map<String, Object>> callService(String service, boolean post, Map<String, Object> params) {
		this.service = service;
		execute(post ? service : null, params);
		return resultCode == 1 ? rows : null;
	}

	/**
	 * Calls a service for one record; a message of the server is kept under that record's key.
	 */
	public List<Map<String, Object>> callService(String service, boolean post, Map<String, Object> params, String key) {
		List<Map<String, Object>> result = callService(service, post, params);
		if (message != null) {
			AppController.saveDownloadRecord(resultCode, key, message);
		}
		return result;
	}

	/**
	 * 1 when the last call succeeded.
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * The server's message with the last answer, or null.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sends a request to getUrl() and waits for it: a posted request when request is not null.
	 */
	@SuppressWarnings("unchecked")
	public void execute(Object request, final Object params) {
		hasError = true;
		resultCode = 0;
		rows = null;
		message = null;
		ConnectionRequest req = new ConnectionRequest() {
			@Override
			protected void readResponse(InputStream input) throws IOException {
				ServerClient.this.readResponse(input);
			}

			@Override
			protected void buildRequestBody(OutputStream os) throws IOException {
				os.write(JSONParser.mapToJson((Map<String, ?>) params).getBytes("UTF-8"));
			}

			@Override
			protected void handleErrorResponseCode(int code, String text) {
				onError(code + " " + text);
			}

			@Override
			protected void handleException(Exception err) {
				onFailure();
			}
		};
		req.setUrl(getUrl());
		req.setPost(request != null);
		req.setFailSilently(true);
		req.setReadResponseForErrors(false);
		req.addRequestHeader("appKey", String.valueOf(AppController.getAppKey()));
		if (request != null) {
			req.setContentType("application/json");
		} else if (params instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) params).entrySet()) {
				req.addArgument(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		NetworkManager.getInstance().addToQueueAndWait(req);
		finish();
	}

	/**
	 * Reads the server's answer.
	 */
	@SuppressWarnings("unchecked")
	protected void readResponse(InputStream input) throws IOException {
		Map<String, Object> answer = new JSONParser().parseJSON(new InputStreamReader(input, "UTF-8"));
		Object status = answer.get("status");
		resultCode = status instanceof Number ? ((Number) status).intValue() : 0;
		rows = (List<Map<String, Object>>) answer.get("data");
		message = (String) answer.get("message");
		hasError = false;
	}

	/**
	 * The address of the current service.
	 */
	protected String getUrl() {
		return baseUrl() + service;
	}

	/**
	 * The server could not be reached.
	 */
	public void onFailure() {
		finish();
	}

	/**
	 * The server answered with an error code.
	 */
	public void onError(String event) {
		finish();
	}

	public void onCancel() {
		finish();
	}

	/**
	 * Ends the call: the connection status icon shows whether it succeeded.
	 */
	protected void finish() {
		if (reportStatus) {
			BaseForm.showStatus(hasError || resultCode != 1 ? 1 : 0);
		}
	}

	/**
	 * Fetches a file of the server into localPath.
	 * @return whether the file was stored
	 */
	public static boolean downloadFile(String module, String serverFileName, String localPath, boolean reportStatus) {
		ConnectionRequest req = new ConnectionRequest(baseUrl() + "downloadFile", false);
		req.addArgument("module", module);
		req.addArgument("name", serverFileName);
		req.addRequestHeader("appKey", String.valueOf(AppController.getAppKey()));
		req.setFailSilently(true);
		req.setReadResponseForErrors(false);
		FileSystemStorage fs = FileSystemStorage.getInstance();
		String folder = localPath.substring(0, localPath.lastIndexOf(fs.getFileSystemSeparator()));
		if (!fs.exists(folder)) {
			fs.mkdir(folder);
		}
		req.setDestinationFile(localPath);
		NetworkManager.getInstance().addToQueueAndWait(req);
		boolean stored = req.getResponseCode() == 200 && fs.exists(localPath);
		if (reportStatus) {
			BaseForm.showStatus(stored ? 0 : 1);
		}
		return stored;
	}

	/**
	 * Sends the device's file at path to the server, stored there as name in module.
	 * @return whether the server took it
	 */
	public boolean downloadFile(String path, String module, String name) {
		try {
			MultipartRequest req = new MultipartRequest();
			req.setUrl(baseUrl() + "uploadFile");
			req.addArgumentNoEncoding("module", module);
			req.addArgumentNoEncoding("name", name);
			req.addData("file", path, "application/octet-stream");
			req.addRequestHeader("appKey", String.valueOf(AppController.getAppKey()));
			req.setFailSilently(true);
			req.setReadResponseForErrors(false);
			NetworkManager.getInstance().addToQueueAndWait(req);
			hasError = req.getResponseCode() != 200;
		} catch (IOException ex) {
			hasError = true;
		}
		if (reportStatus) {
			BaseForm.showStatus(hasError ? 1 : 0);
		}
		return !hasError;
	}

	private static String baseUrl() {
		return AppController.getProtocol() + "://" + AppController.getHost() + ":" + AppController.getPort() + "/";
	}
}
