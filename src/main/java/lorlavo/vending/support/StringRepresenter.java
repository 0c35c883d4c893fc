/*
 * Turns an integer type code into its display string. A table built in the constructor maps each
 * code from -1 to 27 to a string resource id, and getTypName resolves that id through the stored
 * Context's resources.
 */
package lorlavo.vending.support;

import android.content.Context;
import android.util.SparseIntArray;

import lorlavo.vending.R;

public class StringRepresenter {

    /**
     * Keyed by type code, with int values that are resource ids; SparseIntArray stores both
     * without boxing.
     */
    private SparseIntArray entries;
    private Context context;

    public StringRepresenter(Context context) {
        this.context = context;
        initialiseSystemResources();
    }

    private void initialiseSystemResources() {
        entries = new SparseIntArray();
        entries.put(-1, R.string.typ_m1);
        entries.put(0, R.string.typ_0);
        entries.put(1, R.string.typ_1);
        entries.put(2, R.string.typ_2);
        entries.put(3, R.string.typ_3);
        entries.put(4, R.string.typ_4);
        entries.put(5, R.string.typ_5);
        entries.put(6, R.string.typ_6);
        entries.put(7, R.string.typ_7);
        entries.put(8, R.string.typ_8);
        entries.put(9, R.string.typ_9);
        entries.put(10, R.string.typ_10);
        entries.put(11, R.string.typ_11);
        entries.put(12, R.string.typ_12);
        entries.put(13, R.string.typ_13);
        entries.put(14, R.string.typ_14);
        entries.put(15, R.string.typ_15);
        entries.put(16, R.string.typ_16);
        entries.put(17, R.string.typ_17);
        entries.put(18, R.string.typ_18);
        entries.put(19, R.string.typ_19);
        entries.put(20, R.string.typ_20);
        entries.put(21, R.string.typ_21);
        entries.put(22, R.string.typ_22);
        entries.put(23, R.string.typ_23);
        entries.put(24, R.string.typ_24);
        entries.put(25, R.string.typ_25);
        entries.put(26, R.string.typ_26);
        entries.put(27, R.string.typ_27);
    }

    /**
     * SparseIntArray.get returns 0 for a code not in the table, e.g. 28 or -2, and a null type
     * throws NullPointerException when unboxed.
     */
    public int getTypStringInt(Integer type) {
        return entries.get(type);
    }

    /**
     * A code outside -1..27 reaches getString as id 0, which is not a resource id, so Resources
     * throws NotFoundException.
     */
    public String getTypName(Integer type) {
        return context.getResources().getString(getTypStringInt(type));
    }
}
