/*
 * Parses the web service's JSON answers with Gson into BoxCollection, Box and the request classes,
 * and checks their JSON and listing output. Several tests reuse AREA, an area answer whose list
 * holds two boxes of node 42, a non-object entry and a box of node 1003.
 */
package lorlavo.box;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.List;

import org.junit.Test;

import lorlavo.box.methoden.GsonHelper;
import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.AnfrageBoxCollection;
import lorlavo.box.network.struktur.WSTyp;
import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Typ;

/** The web service's JSON, and the model's own JSON and listing output. */
public class ServiceJsonTest {

    /**
     * Coordinates and type arrive as strings, and the entry that maps to a plain number is not a
     * box and is left out.
     */
    static final String AREA = "{\"area\": 37800000005373, \"list\": {"
            + "\"42-3\": {\"typ\": \"3\", \"lat\": \"52.52\", \"lon\": \"13.4\"},"
            + "\"42--1\": {\"typ\": \"-1\", \"lat\": \"52.52\", \"lon\": \"13.4\"},"
            + "\"skipped\": 5,"
            + "\"1003-22\": {\"typ\": \"22\", \"lat\": \"52.5\", \"lon\": \"13.41\"}}}";

    @Test
    public void anAreaAnswerGivesItsBoxesAndMovesASecondBoxOfOneNodeEast() {
        BoxCollection boxes = new BoxCollection(JsonParser.parseString(AREA));
        assertEquals(37800000005373L, (long) boxes.getArea());
        // The boxes keep the order of the answer's list.
        assertEquals(List.of("42-3", "42--1", "1003-22"), List.copyOf(boxes.getBoxMap().keySet()));
        Box other = boxes.getBox("42--1");
        assertEquals(42L, (long) other.getId());
        assertEquals(-1, other.getTyp().getTyp());
        // The second box of node 42 is moved 0.0003 degrees east, from 13.4 to 13.4003, while the
        // first keeps its longitude.
        assertEquals(13.4003, other.getLon(), 1e-9);
        assertEquals(13.4, boxes.getBox("42-3").getLon(), 0);
        assertEquals(1003L, (long) boxes.getBox("1003-22").getId());
        assertTrue(new BoxCollection(JsonParser.parseString("{\"area\": 1, \"list\": []}")).getBoxList().isEmpty());
    }

    @Test
    public void aBoxAnswerGivesItsNamesAndTags() {
        Box box = new Box(JsonParser.parseString("{\"uid\": \"42-3\", \"displayname\": \"Main St 1\", \"name\": \"Kiosk\","
                + " \"tags\": [{\"k\": \"operator\", \"v\": \"ACME\"}, \"x\", {\"k\": \"covered\", \"v\": \"yes\"}]}"));
        assertEquals("42-3", box.getUniqueId());
        assertEquals("Main St 1", box.getData().getDisplayname());
        assertEquals("Kiosk", box.getData().getName());
        // The string entry x among the tags is skipped, so two of the three entries remain.
        assertEquals(2, box.getData().size());
        assertEquals("yes", box.getData().getItem("covered"));
        Box bare = new Box(JsonParser.parseString("{\"uid\": \"7-1\", \"displayname\": null, \"name\": null, \"tags\": []}"));
        assertNull(bare.getData().getDisplayname());
        assertNull(bare.getData().getName());
        // An empty tag array leaves the box without extra data, and a displayname that is null or
        // missing reads back as null either way.
        assertFalse(bare.hasExtradata());
        assertNull(new Box(JsonParser.parseString("{\"uid\": \"7-1\", \"name\": null, \"tags\": []}")).getData().getDisplayname());
    }

    @Test
    public void theBasicListingHasOneLineABoxWithTheNameOnlyForOtherTypes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the byte stream before the stream is read.
        PrintWriter writer = new PrintWriter(out, true);
        assertEquals("", new BoxCollection(JsonParser.parseString(AREA)).getBasicInformation(writer));
        // Each line holds the node id in hex, then latitude, longitude, type code and, for type -1
        // only, the name. 42 is 2a and 1003 is 3eb, and the area answer carries no names, so null
        // is printed; the method itself returns an empty string.
        assertEquals(List.of("2a;52.52;13.4;3;", "2a;52.52;13.4003;-1;null", "3eb;52.5;13.41;22;"),
                List.of(out.toString().split("\\R")));
    }

    @Test
    public void jsonRoundTripsKeepTheBoxes() {
        BoxCollection boxes = new BoxCollection(JsonParser.parseString(AREA));
        // Converting to JSON and back keeps the shifted longitude as it is rather than shifting it
        // again.
        BoxCollection back = boxes.fromJson(boxes.toJson());
        assertEquals(boxes.getBoxMap().keySet(), back.getBoxMap().keySet());
        assertEquals(boxes.getArea(), back.getArea());
        assertEquals(13.4003, back.getBox("42--1").getLon(), 1e-9);
        assertEquals(22, back.getBox("1003-22").getTyp().getTyp());

        Box box = (Box) GsonHelper.fromGsonString(GsonHelper.toGsonString(boxes.getBox("42-3")), Box.class);
        assertEquals("42-3", box.getUniqueId());
        assertEquals(3, box.getTyp().getTyp());
        assertNull(GsonHelper.fromGsonString(GsonHelper.toGsonString(null), Box.class));
        // A Typ given only a name, with no code, counts as not set.
        assertTrue(((Typ) GsonHelper.fromGsonString("{\"name\": \"Tickets\"}", Typ.class)).isNotSet());
    }

    @Test
    public void aRequestSerialisesItsStateAndAParsedAnswer() {
        Anfrage fresh = new Anfrage();
        assertEquals(200, JsonParser.parseString(fresh.toJson()).getAsJsonObject().get("fehler").getAsInt());
        assertTrue(JsonParser.parseString(fresh.toJson()).getAsJsonObject().get("zeit").getAsLong() > 0);
        Anfrage answer = new Anfrage(JsonParser.parseString("{\"uid\": \"42-3\", \"name\": null, \"tags\": []}"), WSTyp.BOX);
        assertEquals("42-3", JsonParser.parseString(answer.toJson()).getAsJsonObject().getAsJsonObject("box").get("uniqueId").getAsString());
        // An area answer read as a search result yields no collection.
        assertNull(new Anfrage(JsonParser.parseString(AREA), WSTyp.SEARCH).getCollection());

        AnfrageBoxCollection request = new AnfrageBoxCollection();
        request.setCollection(new BoxCollection(JsonParser.parseString(AREA)));
        assertEquals(37800000005373L, JsonParser.parseString(request.toJson()).getAsJsonObject().getAsJsonObject("collection").get("area").getAsLong());
    }
}
