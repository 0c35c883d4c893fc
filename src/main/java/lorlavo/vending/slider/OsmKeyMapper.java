/*
 * Maps tag keys such as opening_hours or payment:coins, and some tag values, to Android string
 * resource ids so they can be shown with localized labels. The constructor fills three fixed
 * tables once: keys shown as free text, keys shown as yes/no selectors, and translatable values.
 * Nothing changes them afterwards. Callers test which table a key belongs to with keyIsText or
 * keyIsSelector, then fetch its label id. They read a selector's value with getValueState, and a
 * text value's label with getValueTranslation.
 */
package lorlavo.vending.slider;

import java.util.LinkedHashMap;

import lorlavo.vending.R;

public class OsmKeyMapper {

    /**
     * Keys whose values are displayed as free text, each mapped to the resource id of the key's
     * label.
     */
    private LinkedHashMap<String, Integer> keyMapText = new LinkedHashMap<>();
    /**
     * Keys whose values getValueState reads as yes, no or unknown. "access" and "wheelchair" also
     * appear in keyMapText, so both keyIsText and keyIsSelector are true for them, and the
     * caller's order of tests decides how they are shown.
     */
    private LinkedHashMap<String, Integer> keyMapSelector = new LinkedHashMap<>();
    /**
     * Indexed by tag value rather than by key. Values of different keys share this one table, so a
     * value string maps to a single label whatever key it came from, e.g. "limited" always yields
     * value_wheelchair_limited.
     */
    private LinkedHashMap<String, Integer> keyMapTextTranslation = new LinkedHashMap<>();

    public OsmKeyMapper() {

        keyMapText.put("name", R.string.key_name);
        keyMapText.put("operator", R.string.key_operator);
        keyMapText.put("network", R.string.key_network);
        keyMapText.put("opening_hours", R.string.key_opening_hours);
        keyMapText.put("collection_times", R.string.key_collection_times);
        keyMapText.put("recycling_type", R.string.key_recycling_type);
        keyMapText.put("internet_access:fee", R.string.key_internet_access_fee);
        keyMapText.put("internet_access:operator", R.string.key_internet_access_operator);
        keyMapText.put("type", R.string.key_type);
        keyMapText.put("brand", R.string.key_brand);
        keyMapText.put("capacity", R.string.key_capacity);
        keyMapText.put("access", R.string.key_access);
        keyMapText.put("wheelchair", R.string.key_wheelchair);
        keyMapText.put("phone", R.string.key_phone);
        keyMapText.put("website", R.string.key_website);
        keyMapText.put("ref", R.string.key_ref);
        keyMapText.put("note", R.string.key_note);
        keyMapText.put("gnis:feature_id", R.string.key_gnis_feature_id);

        keyMapTextTranslation.put("container", R.string.value_type_container);
        keyMapTextTranslation.put("centre", R.string.value_type_centre);

        keyMapTextTranslation.put("private", R.string.value_access_private);
        keyMapTextTranslation.put("permissive", R.string.value_access_permissive);
        keyMapTextTranslation.put("destination", R.string.value_access_destination);
        keyMapTextTranslation.put("agricultural", R.string.value_access_agricultural);
        keyMapTextTranslation.put("customers", R.string.value_access_customers);
        keyMapTextTranslation.put("designated", R.string.value_access_designated);
        keyMapTextTranslation.put("public", R.string.value_access_public);
        keyMapTextTranslation.put("emergency", R.string.value_access_emergency);
        keyMapTextTranslation.put("limited", R.string.value_wheelchair_limited);

        // The last four selector keys repeat or extend keys whose values may be words rather than
        // yes/no; for those, getValueState returns null.
        keyMapSelector.put("covered", R.string.key_covered);
        keyMapSelector.put("drive_through", R.string.key_drive_through);
        keyMapSelector.put("recycling:glass", R.string.key_recycling_glass);
        keyMapSelector.put("recycling:electrical_items", R.string.key_recycling_electrical_items);
        keyMapSelector.put("recycling:paper", R.string.key_recycling_paper);
        keyMapSelector.put("recycling:clothes", R.string.key_recycling_clothes);
        keyMapSelector.put("recycling:cans", R.string.key_recycling_cans);
        keyMapSelector.put("recycling:plastic_bags", R.string.key_recycling_plastic_bags);
        keyMapSelector.put("recycling:plastic_bottles", R.string.key_recycling_plastic_bottles);
        keyMapSelector.put("recycling:plastic_packaging", R.string.key_recycling_plastic_packaging);
        keyMapSelector.put("recycling:scrap_metal", R.string.key_recycling_scrap_metal);
        keyMapSelector.put("recycling:shoes", R.string.key_recycling_shoes);
        keyMapSelector.put("payment:coins", R.string.key_payment_coins);
        keyMapSelector.put("payment:notes", R.string.key_payment_notes);
        keyMapSelector.put("payment:credit_cards", R.string.key_payment_credit_cards);
        keyMapSelector.put("payment:telephone_cards", R.string.key_payment_telephone_cards);
        keyMapSelector.put("payment:electronic_purses", R.string.key_payment_electronic_purses);
        keyMapSelector.put("payment:bitcoin", R.string.key_payment_bitcoin);
        keyMapSelector.put("payment:debit_cards", R.string.key_payment_debit_cards);
        keyMapSelector.put("payment:debit_cash", R.string.key_payment_debit_cash);
        keyMapSelector.put("payment:account_cards", R.string.key_payment_account_cards);
        keyMapSelector.put("access", R.string.key_access);
        keyMapSelector.put("wheelchair", R.string.key_wheelchair);
        keyMapSelector.put("fee", R.string.key_fee);
        keyMapSelector.put("atm", R.string.key_atm);
    }

    /**
     * Wraps containsKey, which never yields null, so the boxed result is always true or false.
     */
    public Boolean keyIsSelector(String key) {
        return keyMapSelector.containsKey(key);
    }

    /**
     * Returns null for a key outside the selector table, so call keyIsSelector first or check for
     * null before unboxing.
     */
    public Integer selectorName(String key) {
        return keyMapSelector.get(key);
    }

    public boolean keyIsText(String key) {
        return keyMapText.containsKey(key);
    }

    /**
     * Returns null for a key outside the text table; keyIsText is the matching test.
     */
    public Integer getTextName(String key) {
        return keyMapText.get(key);
    }

    /**
     * The match is exact and case-sensitive: "yes" gives true, "no" gives false, and anything
     * else, e.g. "Yes" or "limited", gives null. The value must be non-null, since equals is
     * called on it.
     */
    public Boolean getValueState(String value) {
        if (value.equals("yes")) {
            return true;
        } else if (value.equals("no")) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * Returns the label id of a known value and null otherwise; e.g. "public" gives
     * value_access_public, while "yes" gives null.
     */
    public Integer getValueTranslation(String value) {
        if (keyMapTextTranslation.containsKey(value)) {
            return keyMapTextTranslation.get(value);
        } else {
            return null;
        }
    }
}
