/*
 * Runs one HTTPS request for a web-service path on a background thread. load reads the JSON reply
 * into an Anfrage, or builds an Anfrage that carries an error code. onPostExecute then shows a
 * toast for error codes and hands the type and the answer to the WSReceiver that the context must
 * implement. The answer travels only through the antwort field, and the String result of the task
 * is not used.
 */
package lorlavo.vending.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.WSTyp;

public class NetzwerkAsync  extends AsyncTask<Void, Void, String> {

	private Context context;
	private URL url;
	
	private Anfrage antwort;
	private WSTyp typ;
	private Anfrage anfrage;
	private Class<?> klasse;
	/**
	 * Set to false when the base path and the path do not form a URL. load then returns early and
	 * antwort stays null, so the receiver gets null.
	 */
	private boolean url_valid;
	/**
	 * Delay in milliseconds before the request is sent; 0 or less means no delay.
	 */
	private int timeout;
	
	/**
	 * Shared by all tasks, so a new error toast cancels the one still showing.
	 */
	private static Toast toast;
	
	private int READ_TIMEOUT = 10000;
	private int CONNECT_TIMEOUT = 15000;
	
    private static String base_path = "https://api.vending-service.example/"; 

	public NetzwerkAsync(Context context,String path, WSTyp typ, Class<?> klasse, Anfrage anfrage, int timeout) {
		this.timeout = timeout;
		this.typ = typ;
		this.anfrage = anfrage;
		this.klasse = klasse;
		this.context = context;
		url_valid = true;
			
		
		try {
			url = new URL(base_path + path);
		} catch (MalformedURLException e) {
			url_valid = false;
		}
	}
	
	/**
	 * On any failure, a body that isn't JSON included, temp is "Error" and antwort gets error code
	 * 408, or 444 after a socket timeout or an IllegalArgumentException.
	 */
	private void load() {
		if(url_valid == false) return;

		String temp = "Error";
		Integer fehler = 0;
		antwort=null;
		
		try {
			HttpsURLConnection conn = (HttpsURLConnection)  url.openConnection();
			try {
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// The request body is the JSON of the Anfrage given to the constructor.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(anfrage.toJson());
				writer.close();
				os.close();
				conn.connect();
				// If the stream or the connection fails, temp keeps "Error" and the error branch
				// below runs.
				temp = inputStreamToString(conn.getInputStream(), "UTF-8").toString();					
			}
			catch(IOException e) {
				e.printStackTrace();
				if(e instanceof SocketTimeoutException) {
					fehler = 444;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				fehler = 444;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A reply whose text is exactly "Error" is also treated as a failure.
		if (!temp.equals("Error")) {
			JsonParser parser = new JsonParser();
			try {
				JsonElement element = parser.parse(temp);

				// Es muss noch überprüft werden, ob der Prozess fehlerfrei verlaufen ist
				antwort = new Anfrage(element,typ);
			} catch (JsonParseException e) {
				e.printStackTrace();
				temp = "Error";
			}
		}
		if (temp.equals("Error")) {
			try {
				antwort=new Anfrage();
				antwort.setFehler(408);
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
			}
			
			if (antwort!=null && fehler==444) {
				antwort.setFehler(444);
			}
		}		
	}
	
	/**
	 * Joins the lines with no separators, so "a\nb" becomes "ab", which does not change how JSON
	 * parses. An unsupported charset name falls back to the platform default, and a read error
	 * returns the text read so far.
	 */
	private static StringBuilder inputStreamToString(InputStream is, String charset) {
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br;
		
		String read;
		


		try {
			br = new BufferedReader(new InputStreamReader(is,charset));
		} catch (UnsupportedEncodingException e) {
			br = new BufferedReader(new InputStreamReader(is));
			e.printStackTrace();
		}
		
		try {
			while ((read=br.readLine()) != null) {
				sb.append(read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return sb;
	}

	@Override
	protected String doInBackground(Void... params) {
		System.out.println("Async Task");
		if (timeout > 0) {
			try {
				Thread.sleep(timeout);
			} catch (Exception e) {			
			}
		}
		load();
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Codes 200 and 0 count as success. Example: after a socket timeout antwort carries 444,
		// and the toast reads "Fehler 444 beim Verbindungsaufbau zum Server".
		if (antwort != null && antwort.getFehler() != HttpURLConnection.HTTP_OK && antwort.getFehler() != 0) {
			if (NetzwerkAsync.toast != null) NetzwerkAsync.toast.cancel();
			
			NetzwerkAsync.toast = Toast.makeText(context, "Fehler " + antwort.getFehler() + " beim Verbindungsaufbau zum Server", Toast.LENGTH_SHORT );
			NetzwerkAsync.toast.show();
		}
		((WSReceiver) context).WSReceive(typ, antwort);
	}
}
