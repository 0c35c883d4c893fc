package lorlavo.box.methoden;

import com.google.gson.Gson;

public class GsonHelper {
	public static String toGsonString(Object o) {

		Gson gson = new Gson();

		// convert java object to JSON format,
		// and returned as JSON formatted string
		return gson.toJson(o);
	}
	/**
	 * Callers cast the returned Object to defClass themselves.
	 */
	public static Object fromGsonString(String json, Class<?> defClass){
		Gson gson = new Gson();
		if(json == "null") return null;
		return gson.fromJson(json, defClass);
	}
}
