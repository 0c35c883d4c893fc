// Stand-in for osmdroid's bonus pack (not served by any registry here): geocodes a text with a
// Nominatim-style search service over HTTPS. The service is the public one by name; tests and the
// start resolve that name to the replacement server on this machine (see README).
package org.osmdroid.bonuspack.location;

import android.content.Context;
import android.location.Address;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class GeocoderNominatim {

    /**
     * The service address is a fixed constant in this stub; the bonus pack's class also lets
     * callers change it with setService.
     */
    public static final String NOMINATIM_SERVICE_URL = "https://nominatim.openstreetmap.org/";

    private final String userAgent;

    public GeocoderNominatim(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Throws IOException when the service can't be reached or doesn't answer with JSON.
     */
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        URL url = new URL(NOMINATIM_SERVICE_URL + "search?format=json&addressdetails=1&limit=" + maxResults
                + "&q=" + URLEncoder.encode(locationName, "UTF-8"));
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", userAgent);
        JsonArray found;
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            found = JsonParser.parseReader(in).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new IOException("no search result list", e);
        } finally {
            conn.disconnect();
        }
        List<Address> addresses = new ArrayList<Address>();
        for (JsonElement element : found) {
            JsonObject place = element.getAsJsonObject();
            Address address = new Address(Locale.getDefault());
            address.setLatitude(place.get("lat").getAsDouble());
            address.setLongitude(place.get("lon").getAsDouble());
            JsonObject parts = place.has("address") ? place.getAsJsonObject("address") : new JsonObject();
            String street = join(parts, "road", "house_number");
            String town = join(parts, "postcode", "city");
            int line = 0;
            if (!street.isEmpty()) address.setAddressLine(line++, street);
            if (!town.isEmpty()) address.setAddressLine(line++, town);
            if (line == 0) address.setAddressLine(0, place.get("display_name").getAsString());
            if (parts.has("country")) address.setCountryName(parts.get("country").getAsString());
            addresses.add(address);
        }
        return addresses;
    }

    private static String join(JsonObject parts, String first, String second) {
        String a = parts.has(first) ? parts.get(first).getAsString() : "";
        String b = parts.has(second) ? parts.get(second).getAsString() : "";
        return (a + " " + b).trim();
    }
}
