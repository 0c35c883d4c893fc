/*
 * Request and response envelope that carries an error code, a timestamp and either a BoxCollection
 * or a single Box, serialized as a whole with Gson. The no-argument constructor stamps the current
 * time and HTTP 200, while the JSON constructor only fills the payload that WSTyp selects.
 */
package lorlavo.box.network.struktur;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.net.HttpURLConnection;
import java.util.Date;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;

public class Anfrage {
	protected int fehler;
	public int getFehler() {
		return fehler;
	}
	public void setFehler(int fehler) {
		this.fehler = fehler;
	}
	protected JsonElement jelement;
	protected BoxCollection collection;
	protected Box box;
	protected int gid;
	protected long zeit;
	protected int btyp;
	
	public String toJson() {
		Gson g = new GsonBuilder().create();
		return g.toJson(this);
	}

	/**
	 * This constructor leaves fehler and zeit at 0. A null element gives an empty request, and
	 * types other than BOXCOLLECTION and BOX build nothing.
	 */
	public Anfrage(JsonElement jo, WSTyp typ) {
		if (jo != null){
			if (typ == WSTyp.BOXCOLLECTION) setCollection(new BoxCollection(jo));
			if (typ == WSTyp.BOX) setBox(new Box(jo));	
		}
	}

	public Anfrage() {
		zeit = new Date().getTime();
		fehler = HttpURLConnection.HTTP_OK;
	}

	public JsonElement getJelement() {
		return jelement;
	}

	public void setJelement(JsonElement jelement) {
		this.jelement = jelement;
	}
	public BoxCollection getCollection() {
		return collection;
	}

	public void setCollection(BoxCollection collection) {
		this.collection = collection;
	}

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
	}
}
