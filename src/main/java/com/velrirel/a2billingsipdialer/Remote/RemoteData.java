/*
 * Runs as an AsyncTask: an optional progress dialog is shown in onPreExecute, and the URL is
 * fetched and parsed off the main thread. The dialog is then closed and the listener called with
 * the result. The static load method is also used directly, for synchronous requests.
 * RemoteProperty pairs a parsed document with the caller's request id.
 */
package com.velrirel.a2billingsipdialer.Remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fetches a URL of the billing server in the background and hands the parsed XML answer to the
 * listener; any failure hands it null.
 */
public class RemoteData extends AsyncTask<String, Void, RemoteData.RemoteProperty> {
	/**
	 * Passed by callers as the first execute parameter; doInBackground reads only the second one,
	 * the URL.
	 */
	public static final String RESULT_XML = "xml";
	private int id;
	private OnRemoteCompleated listener;
	private ProgressDialog progressDialog;

	public interface OnRemoteCompleated {
		void remoteCompleated(RemoteProperty result);
	}

	public RemoteData(int id, OnRemoteCompleated listener) {
		this.id = id;
		this.listener = listener;
	}

	/**
	 * Must be called before execute, because onPreExecute shows the dialog only when one is
	 * already set.
	 */
	public void setProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait...");
	}

	/**
	 * Fetches the URL and parses its XML answer.
	 */
	public static Document load(String url) throws IOException {
		// Blocks until the whole answer is read and parsed; the connection is closed in finally,
		// on success and on failure alike.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			// Rethrown as is, so that the branch below does not wrap I/O errors a second time.
			throw e;
		} catch (Exception e) {
			// Parser configuration and XML syntax errors become IOException, so callers catch a
			// single type.
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected RemoteProperty doInBackground(String... params) {
		try {
			// params[1] is the URL; execute must therefore receive two parameters, in the order
			// used by LoginActivity.
			return new RemoteProperty(id, load(params[1]));
		} catch (Exception e) {
			// Any failure turns into null, which the listener must check before reading the
			// document.
			return null;
		}
	}

	@Override
	protected void onPostExecute(RemoteProperty result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// onPostExecute runs on the UI thread, so the listener may update views directly.
		listener.remoteCompleated(result);
	}

	/**
	 * The id lets a single listener tell apart several requests that share it.
	 */
	public static class RemoteProperty {
		private int id;
		private Document document;

		public RemoteProperty(int id, Document document) {
			this.id = id;
			this.document = document;
		}

		public int getId() {
			return id;
		}

		public Document getDocument() {
			return document;
		}

		/**
		 * The text of the first tag under e, "" when there is none; throws when e is null.
		 */
		public String getValue(Element e, String tag) {
			// getElementsByTagName searches all descendants, not only direct children, and returns
			// them in document order.
			org.w3c.dom.NodeList nodes = e.getElementsByTagName(tag);
			return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
		}
	}
}
