/*
 * Downloads a text response over HTTP in the background and hands it to a callback on the main
 * thread. onPreExecute appends the package name to the base url. doInBackground reads the response
 * line by line into result. onPostExecute passes result to the callback whatever the success flag.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AppIdFetchTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * onPreExecute appends the package name, so the request goes to this base followed by the
	 * app's package name.
	 */
	private String url = "http://ads-server.example/app.php?id=";

	private ResultCallback callback;
	private String result = "";
	private Context context;

	public AppIdFetchTask(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	protected Boolean fetchInBackground(Void... params) {
		try {
			URL url = new URL(this.url);
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();

			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String inputStr;
			// Each line gets a trailing newline, so a two-line body "a","b" ends up as "a\nb\n".
			while ((inputStr = streamReader.readLine()) != null)
				result += inputStr + "\n";
			streamReader.close();
			return true;
		} catch (Exception e) {
			// On failure false is returned, but result keeps any lines read before the error.
			Log.e("Error: ", e.getMessage());
		}
		return false;
	}

	/**
	 * The success flag is not read: the callback always receives result, which is "" when nothing
	 * was read. Exceptions thrown by the callback are swallowed.
	 */
	protected void onFetched(Boolean success) {
		try {
			this.callback.onResult(this.result);
		}
		catch(Exception ex)
		{}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean param) {
		onFetched(param);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		url = url + context.getPackageName();
	}

	public interface ResultCallback {
		void onResult(String result);
	}
}
