/*
 * Holds a list of key/value tag items for one object, filled either from a map or from the child
 * elements of a DOM node, with each key uncapitalized on the way in. Lookups scan the list in
 * order, matching the key exactly. On top of that list, getDetailName and getWebsiteName derive
 * display labels from the brand, operator, network and name tags, while name and displayname are
 * plain values set from outside.
 */
package lorlavo.box.struktur;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lorlavo.box.struktur.sub.Item;

public class Extradata {

	public Extradata() {
	}

// -------------------------------------------------------------
	public Extradata(Map<String, String> tagmap) {
		// Keys are uncapitalized, so "Brand" and "brand" in one map both become "brand" and yield
		// two items; lookups then see only the first of them, in the map's iteration order.
		for (String key : tagmap.keySet()) {
			String field = WordUtils.uncapitalize(key);
			if (isKeySet(field)) {
				String value = tagmap.get(key);
				Item item = new Item(field, value);
				items.add(item);
			}
		}
	}

// -------------------------------------------------------------
	public Extradata(Node node) {
		// Each element child contributes its "k" attribute as the key and its "v" attribute as the
		// value; text and comment nodes between the elements are passed over.
		NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) child;
				String field = childElement.getAttribute("k");
				field = WordUtils.uncapitalize(field);
				String value = childElement.getAttribute("v");
				if (isKeySet(field)) {
					Item item = new Item(field, value);
					items.add(item);
				}
			}
		}
	}

	// ----- Variables ---------------------------------------------
	private String displayname;
	private String name;

	/**
	 * Items keep insertion order and may repeat a key; getItems hands out this live list, so a
	 * caller that adds to it changes this object.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

	public ArrayList<Item> getItems() {
		return items;
	}

	/**
	 * Returns the first matching value, or an empty string when the key is absent, so an absent
	 * key and an empty value look alike; hasItemKey tells them apart.
	 */
	public String getItem(String string) {
		for (Item item : getItems()) {
			String key = item.getKey();
			if (key.equals(string))
				return item.getValue();
		}
		return "";
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public int size() {
		return getItems().size();
	}

	public void addItem(String key, String value) {
		Item item = new Item(key, value);
		items.add(item);
	}

	public boolean hasItems() {
		return items.size() > 0;
	}

	private String[] keys = { "collection_times",
			"royal_cypher",
			"box_type",
			"network",
			"ref",
			"is_in",

			"operator",
			"brand",
			"post_box:type",

			"wheelchair",
			"addr:housename",
			"addr:housenumber",
			"addr:street",
			"addr:postcode",
			"addr:city",
			"addr:country",
			"postal_code",
			"note",

			// for others.....
			"covered",
			"amenity=restaurant",
			"amenity=pub",
			"amenity=cafe",

			"indoor",
			"contact:phone",
			"contact:fax",
			"contact:email",
			"contact:website",
	};

	// every key is accepted
	private boolean isKeySet(String field) {
		return true;
	}

// -------------------------------------------------------------
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

// -------------------------------------------------------------
	public String getDetailName() {
		// Picks the first key present in the order brand, operator, network, name; a present key
		// with an empty value still wins. Returns null when none of them exist.
		if (hasItemKey("brand"))
			return getItem("brand");

		if (hasItemKey("operator"))
			return getItem("operator");

		if (hasItemKey("network"))
			return getItem("network");

		if (hasItemKey("name"))
			return getItem("name");

		if (hasItemKey("brand"))
			return getItem("brand");

		return null;
	}

	private boolean hasItemKey(String string) {
		for (Item item : getItems()) {
			String key = item.getKey();
			if (key.equals(string))
				return true;
		}
		return false;
	}

// ---------------------------------------------------------------
	public String getWebsiteName() {
		// Builds "name (brand / network / operator)" from whichever keys exist: brand=A,
		// operator=B, name=C gives "C (A / B)"; with only name it is just "C", and with none of
		// the four it returns null.
		String detailed = null;

		/** ----- detailed Mode ----- **/
		if (hasItemKey("brand") || hasItemKey("operator") || hasItemKey("network")) {
			if (hasItemKey("brand"))
				detailed = getItem("brand");

			if (hasItemKey("network")) {
				if (detailed == null)
					detailed = getItem("network");
				else {
					detailed += " / " + getItem("network");
				}
			}
			if (hasItemKey("operator")) {
				if (detailed == null)
					detailed = getItem("operator");
				else
					detailed += " / " + getItem("operator");
			}
			detailed = "(" + detailed + ")";
		}

		if (hasItemKey("name")) {
			if (detailed != null)
				detailed = getItem("name") + " " + detailed;
			else
				detailed = getItem("name");
		}

		return detailed;
	}

// ---------------------------------------------------------------
	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String name) {
		displayname = name;
	}

}
