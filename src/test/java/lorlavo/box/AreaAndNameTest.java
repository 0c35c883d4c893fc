/*
 * Checks Box's two ways of bucketing a position, Web Mercator tile keys at two sizes and
 * fixed-width degree bands, and how Extradata, Box and Typ turn tags and type codes into names.
 * The helpers build expected keys and tag sets.
 */
package lorlavo.box;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.Extradata;
import lorlavo.box.struktur.sub.Typ;

/** Area keys and codes, and the names of boxes and types. */
public class AreaAndNameTest {

    /**
     * Puts x in the upper 32 bits and y in the lower ones; y must not be negative, or its sign
     * extension to long overwrites x.
     */
    static long key(int x, int y) {
        return ((long) x) << 32 | y;
    }

    @Test
    public void areaKeysAreWebMercatorTilesWithXInTheUpperBits() {
        // Traced for x: (13.4 + 180) / 360 × 16384 ≈ 8801.8, so 8801; the coarse key uses 256
        // columns instead, giving 137.5, so 137.
        assertEquals(key(8801, 5373), Box.getAreaKey(52.52, 13.4));
        assertEquals(key(137, 83), Box.getAreaKeyGross(52.52, 13.4));
        // At the edges the coordinates are held to 0..16383, and to 0..255 for the coarse key:
        // longitude 180 would be column 16384, and latitude 89 lies above the top row.
        assertEquals(key(16383, 0), Box.getAreaKey(89, 180));
        assertEquals(key(0, 16383), Box.getAreaKey(-89, -180));
        assertEquals(key(255, 255), Box.getAreaKeyGross(-89, 180));
    }

    @Test
    public void theKeysOfABoundingBoxAreEveryTileBetweenItsCorners() {
        // The corners span columns 8800 to 8802 and three rows, so nine tiles; giving the corners
        // in the other order yields the same set.
        List<Long> keys = Box.getAreaKeys(52.53, 13.42, 52.50, 13.38);
        assertEquals(9, keys.size());
        assertEquals(new HashSet<Long>(keys), new HashSet<Long>(Box.getAreaKeys(52.50, 13.38, 52.53, 13.42)));
        assertTrue(keys.containsAll(List.of(key(8800, 5374), key(8802, 5372), Box.getAreaKey(52.52, 13.4))));
        assertEquals(List.of(key(16383, 0)), Box.getAreaKeys(89, 180, 86, 179.99));
    }

    @Test
    public void areaCodesAreBandsOfTwoHundredthsOfADegree() {
        // 52.517 / 0.02 ≈ 2625.85 is cut to 2625; the x code comes from latitude and the y code
        // from longitude.
        assertEquals(2625, Box.getAreaCode_x(52.517));
        assertEquals(0, Box.getAreaCode_x(-0.01));
        assertEquals(0, Box.getAreaCode_y(0.01));
        assertArrayEquals(new long[] {2625, 670}, Box.getAreCode(52.517, 13.4));
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Extradata tags(String... kv) {
        Extradata data = new Extradata();
        for (int i = 0; i < kv.length; i += 2) data.addItem(kv[i], kv[i + 1]);
        return data;
    }

    @Test
    public void websiteAndDetailNamesPreferTheirOwnKeys() {
        // The website name is name followed by the brand, network and operator that are present,
        // in that order; the detail name takes brand first, else operator or network, else name.
        Extradata all = tags("operator", "O", "name", "N", "network", "W", "brand", "B");
        assertEquals("N (B / W / O)", all.getWebsiteName());
        assertEquals("B", all.getDetailName());
        assertEquals("N (O)", tags("operator", "O", "name", "N").getWebsiteName());
        assertEquals("O", tags("name", "N", "operator", "O").getDetailName());
        assertEquals("W", tags("name", "N", "network", "W").getDetailName());
        assertEquals("N", tags("name", "N").getWebsiteName());
        assertEquals("N", tags("name", "N").getDetailName());
        assertNull(tags("ref", "1").getWebsiteName());
        assertNull(tags("ref", "1").getDetailName());

        Typ post = new Typ("post_box", false);
        assertEquals("N (O)", new Box(1, "1", "1", "1", post, tags("operator", "O", "name", "N")).getName());
        assertEquals("Post Box", new Box(1, "1", "1", "1", post, tags("ref", "1")).getName());
    }

    @Test
    public void typesAreFoundByVendingNameOrAmenity() {
        Map<String, Integer> byName = Map.of("drink", 25, "drinks", 25, "water", 25, "Coffee", 25, "MILK", 25,
                "sim-cards", 14, "chewing_gum", 6, "parking", 10, "photo_booth", 23);
        byName.forEach((name, code) -> assertEquals(name, (int) code, new Typ(name, true).getTyp()));
        Map<String, Integer> byAmenity = Map.of("post_box", 22, "parcel_box", 22, "fuel", 4, "charging_station", 3, "ATM", 19);
        byAmenity.forEach((name, code) -> assertEquals(name, (int) code, new Typ(name, false).getTyp()));
        assertEquals("Water", new Typ("water", true).getName());

        // sim_cards differs from sim-cards, and each name is looked up only among its own kind, so
        // all three end as OTHER.
        for (Typ unknown : List.of(new Typ("sim_cards", true), new Typ("post_box", true), new Typ("drinks", false))) {
            assertEquals(Typ.OTHER, unknown.getTyp());
            assertTrue(unknown.isNotSet());
            assertNull(unknown.getName());
        }
    }

    @Test
    public void typNamesHaveASlugForEachCodeAndBoxForTheRest() {
        assertEquals("bicycle-tube-vending", Typ.getTypName(Typ.BICYCLE_TUBE));
        assertEquals("money-vending", Typ.getTypName(Typ.MONEY));
        assertEquals("post-box", Typ.getTypName(Typ.POST_BOX));
        assertEquals("recycling", Typ.getTypName(Typ.RECYCLING));
        assertEquals("Box", Typ.getTypName(Typ.OTHER));
        assertEquals("Box", Typ.getTypName(28));
    }
}
