package lorlavo.box.struktur.sub;

/**
 * One tag of a box: an OSM key and its value.
 */
public class Item {
	private String key;
	private String value;

	public Item(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
