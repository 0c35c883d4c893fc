/*
 * Feeds single OSM XML nodes through BoxCollection, Box and Extradata and checks the boxes, unique
 * ids and tags they produce. node builds a node with id 42, a fixed position and version 3, and
 * parses it with the JDK's DOM parser. uids and keys flatten the results into lists in their
 * iteration order, which the assertions compare.
 */
package lorlavo.box;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.helpers.AttributesImpl;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.Extradata;
import lorlavo.box.struktur.sub.Item;

/** OSM XML nodes to boxes: the import that the web service runs on its data. */
public class OsmImportTest {

    static Node node(String amenity, String vending, String... moreTags) throws Exception {
        // Values are pasted into the XML unescaped, so they must not contain quotes, ampersands or
        // angle brackets.
        StringBuilder xml = new StringBuilder("<node id=\"42\" lat=\"52.52\" lon=\"13.4\" version=\"3\">\n");
        xml.append("<tag k=\"amenity\" v=\"").append(amenity).append("\"/>\n");
        if (vending != null) xml.append("<tag k=\"vending\" v=\"").append(vending).append("\"/>\n");
        for (int i = 0; i < moreTags.length; i += 2) {
            xml.append("<tag k=\"").append(moreTags[i]).append("\" v=\"").append(moreTags[i + 1]).append("\"/>\n");
        }
        xml.append("</node>");
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("node").item(0);
    }

    static List<String> uids(BoxCollection boxes) {
        return new ArrayList<String>(boxes.getBoxMap().keySet());
    }

    static List<String> keys(Extradata data) {
        List<String> keys = new ArrayList<String>();
        for (Item item : data.getItems()) keys.add(item.getKey() + "=" + item.getValue());
        return keys;
    }

    @Test
    public void aVendingMachineGivesOneBoxPerRecognisedTypeEachOnce() throws Exception {
        BoxCollection boxes = new BoxCollection(node("vending_machine", "drinks;water;sweets;toys", "operator", "ACME"));
        // The unique id is the node id and the type code: drinks and water share code 25 and give
        // one box, sweets gives 6, and toys is dropped because boxes were already added.
        assertEquals(List.of("42-25", "42-6"), uids(boxes));
        Box drinks = boxes.getBox("42-25");
        assertEquals(42L, (long) drinks.getId());
        assertEquals(52.52, drinks.getLat(), 0);
        assertEquals(3, drinks.getVersion());
        assertEquals("ACME", drinks.getData().getItem("operator"));
    }

    @Test
    public void anUnrecognisedValueCountsOnlyWhenItIsLastAndNothingWasAdded() throws Exception {
        // An unrecognised value on its own gives a box of type -1 named after the raw vending
        // value, with unique id 42--1.
        Box toys = new BoxCollection(node("vending_machine", "toys")).getBox("42--1");
        assertEquals(-1, toys.getTyp().getTyp());
        assertEquals("toys", toys.getTyp().getName());
        // Two unrecognised values still give a single box, named after the whole tag value.
        assertEquals(List.of("42--1"), uids(new BoxCollection(node("vending_machine", "toys;games"))));
        assertEquals("toys;games", new BoxCollection(node("vending_machine", "toys;games")).getBox("42--1").getTyp().getName());
        // A recognised value wins in either position, and the unrecognised one is then dropped.
        assertEquals(List.of("42-1"), uids(new BoxCollection(node("vending_machine", "toys;cigarettes"))));
        assertEquals(List.of("42-1"), uids(new BoxCollection(node("vending_machine", "cigarettes;toys"))));
    }

    @Test
    public void anotherAmenityGivesOneBoxOfItsKind() throws Exception {
        Box postBox = new Box(node("post_box", null, "ref", "B 12"));
        assertEquals("42-22", postBox.getUniqueId());
        assertEquals("Post Box", postBox.getTyp().getName());
        assertEquals("B 12", postBox.getData().getItem("ref"));
        assertEquals(new Box(node("post_box", null)).getAreaKey(), Box.getAreaKey(52.52, 13.4));
        // Box on its own leaves the type null for a vending machine, because splitting its values
        // is done by BoxCollection.
        assertNull("a vending machine is BoxCollection's", new Box(node("vending_machine", "drinks")).getTyp());
    }

    @Test
    public void tagKeysKeepAllTagsWithTheFirstLetterLowercased() throws Exception {
        // Tags stay in document order, amenity included; only the first letter of a key is
        // lowercased, so OPERATOR becomes oPERATOR, and values are left as they are.
        assertEquals(List.of("amenity=atm", "brand=B", "oPERATOR=O"), keys(new Extradata(node("atm", null, "Brand", "B", "OPERATOR", "O"))));
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("Brand", "B");
        tags.put("addr:city", "Berlin");
        // The map constructor keeps the map's order and applies the same rule to keys.
        assertEquals(List.of("brand=B", "addr:city=Berlin"), keys(new Extradata(tags)));
    }

    @Test
    public void theSaxHeaderGivesIdPositionAndVersion() {
        AttributesImpl header = new AttributesImpl();
        header.addAttribute("", "", "id", "CDATA", "1001");
        header.addAttribute("", "", "lat", "CDATA", "52.517");
        header.addAttribute("", "", "lon", "CDATA", "13.4");
        header.addAttribute("", "", "version", "CDATA", "7");
        Box box = new Box();
        box.setXMLHeader(header);
        assertEquals(1001L, (long) box.getId());
        assertEquals(52.517, box.getLat(), 0);
        assertEquals(13.4, box.getLon(), 0);
        assertEquals(7, box.getVersion());
        // The area codes follow from the header's position: 52.517 / 0.02 is cut to 2625, and 13.4
        // / 0.02 gives 670.
        assertEquals(2625, box.getAreaCode_x());
        assertEquals(670, box.getAreaCode_y());
    }
}
