package tcl.app.myassistant;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HitUrl {

	static StringBuilder stringBuilder;

	static URL url = null;
	static BufferedReader reader = null;
	static String finalRes = "";
	static String urlResponse = "";

	public static final String hitUrl(String address) {

		HttpURLConnection connection = null;
		try {

			// Permits network access on the calling thread, including the main thread, which
			// StrictMode would otherwise reject.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			url = new URL(serverUrl(address));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(35000);
			connection.connect();

			// Success returns the body with every line ending in "\n"; any exception returns the
			// text "400" instead.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			stringBuilder = new StringBuilder();
			finalRes = "";
			String line = "";
			while ((line = reader.readLine()) != null) {
				finalRes = finalRes + line;
				stringBuilder.append(line + "\n");
			}
			return stringBuilder.toString();

		} catch (Exception e) {
			finalRes = "400";
			e.printStackTrace();
		} finally {
			// Closes the reply's stream and releases the connection, whatever the outcome
			if (connection != null) {
				connection.disconnect();
			}
		}
		return finalRes;

	}

	/**
	 * With the system property myassistant.server set (e.g. http://127.0.0.1:8089), the URL's
	 * scheme, host and port are swapped for it; unset, the URL is used as written.
	 */
	static String serverUrl(String address) throws MalformedURLException {
		String server = System.getProperty("myassistant.server");
		if (server == null || server.isEmpty()) {
			return address;
		}
		return server + new URL(address).getFile();
	}
}
