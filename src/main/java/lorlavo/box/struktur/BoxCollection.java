/*
 * Holds boxes in two insertion-ordered maps, one keyed by uid and one by numeric id. A collection
 * is built empty, from an XML node with a vending tag, or from JSON with an area and a list of
 * entries. Several boxes may share one id when their types differ; the uid map keeps all of them,
 * while the id map keeps only the last one added. toJson hands a clone to Gson.
 */
package lorlavo.box.struktur;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lorlavo.box.methoden.GsonHelper;
import lorlavo.box.struktur.sub.Typ;

public class BoxCollection implements Cloneable{
	private LinkedHashMap<String, Box> boxList; //IdTyp
	private LinkedHashMap<Long, Box> idList; //Id
	private Long area;

	public final static int lat_max = 900;
	public final static int lat_min = -900;
	public final static int lon_max = 1800;
	public final static int lon_min = -1800;

	public BoxCollection(){
		setBoxList(new LinkedHashMap<String, Box>());
		setIdList(new LinkedHashMap<Long, Box>());
	}
	public BoxCollection(Node node){
		setBoxList(new LinkedHashMap<String, Box>());
		setIdList(new LinkedHashMap<Long, Box>());
		Element el = (Element)node;

		long id = Long.valueOf(el.getAttribute("id"));
		String lat = el.getAttribute("lat");
		String lon = el.getAttribute("lon");
		String version = el.getAttribute("version");
		//Process sub nodes
		NodeList nl = node.getChildNodes();
		Boolean run = true;
        // run never turns false, so every child element is scanned and each vending tag can add
        // boxes.
        for (int i=0;i<nl.getLength()&&run; i++) {
            Node subNode = nl.item(i);
            if(subNode.getNodeType() == Node.ELEMENT_NODE){
            	el = (Element)subNode;
            	String tag_k = el.getAttribute("k");
            	String tag_v = el.getAttribute("v");
            	if(tag_k.matches("vending")){
            		//We possibly got more than one type
            		String typen[] = tag_v.split(";");
            		for(int j=0;j<typen.length; j++){
            			Typ typ_t = new Typ(typen[j],true);
            			// An unrecognized part is named after the whole tag value, not just after
            			// that part.
            			if(typ_t.isNotSet()) typ_t.setName(Typ.convertName(tag_v));
            			
            			
            			Box newBox = new Box(id, lat, lon, version, typ_t, new Extradata(node));
                		if(!containsBoxType(newBox)){
                			if(typ_t.getTyp() >= 0 || (j == typen.length-1 && boxList.isEmpty())){
                				addBox(newBox);
                			}
                		}
            		}
                	
            	}
           
            }
        }
	}
	public BoxCollection(JsonElement jo){
		boxList = new LinkedHashMap<String, Box>();
		idList = new LinkedHashMap<Long, Box>();
		JsonObject jso_t = jo.getAsJsonObject();
		setArea(jso_t.get("area").getAsLong());
		
		JsonElement jeb = jso_t.get("list");
		// If list is not a JSON object, both maps stay empty. Entries whose value is not an object
		// are skipped, and area codes are not computed here.
		if(!jeb.isJsonObject()) return;
		JsonObject jsoa = jso_t.getAsJsonObject("list");
		for(Map.Entry<String, JsonElement> el : jsoa.entrySet()){
			String k = el.getKey();
			JsonElement jeb2 = jsoa.get(k);
			if(!jeb2.isJsonObject()) continue;
			JsonObject jso_me = (JsonObject) jsoa.get(k);
			Box b = new Box();
			b.setUniqueId(k);
			JsonElement typ_e = jso_me.get("typ");
			if(typ_e != null) b.setTyp(new Typ(Integer.valueOf(typ_e.getAsString()), null));
			long id = 0;
			// uids are "id-code", so a negative code gives a double dash: "5--1" splits on "--" to
			// 5, while "5-3" splits on "-" to 5.
			if(b.getTyp().getTyp() >= 0){
				id = Long.valueOf(k.split("-")[0]);
			}else{
				id = Long.valueOf(k.split("--")[0]);
			}
			b.setId(id);
			JsonElement lat_e = jso_me.get("lat");
			if(lat_e != null) b.setLat(Double.valueOf(lat_e.getAsString()));
			JsonElement lon_e = jso_me.get("lon");
			if(lon_e != null) b.setLon(Double.valueOf(lon_e.getAsString()));
			
			//Maybe we have already the id for another typ,
			// so shift the longitude by 0.0003 degrees.
			if(containsId(b.getId())){
				// The offset is added to this box's own lon, so a third box with the same id lands
				// on the same shifted spot as the second.
				b.setLon(b.getLon()+0.0003);
			}
			
			addBox(b);
		}
	}
	
	private boolean containsId(long id){
		return idList.containsKey(id);
	}

	/**
	 * Compares type codes in a linear scan over every stored box.
	 */
	private boolean containsBoxType(Box l){
		Iterator<Box> i = boxList.values().iterator();
		while(i.hasNext()){
			Box b = i.next();
			if(b.getTyp().getTyp() == l.getTyp().getTyp()){
				return true;
			}
		}
		return false;
	}
	public Collection<Box> getBoxList() {
		return boxList.values();
	}
	/**
	 * Returns the backing map itself, so changes to it change this collection.
	 */
	public LinkedHashMap<String, Box> getBoxMap() {
		return boxList;
	}
	public void setBoxList(LinkedHashMap<String, Box> boxList) {
		this.boxList = boxList;
	}
	private void setIdList(LinkedHashMap<Long, Box> idList) {
		this.idList = idList;
	}

	/**
	 * A box whose uid or id is already present replaces the earlier entry under that key.
	 */
	public void addBox(Box j){
		boxList.put(j.getUniqueId(), j);
		idList.put(j.getId(), j);
	}

	/**
	 * Writes one line per box, filling the name column only for negative codes: id 255 at 1.5, 2.0
	 * with code 3 prints "ff;1.5;2.0;3;".
	 */
	public String getBasicInformation(PrintWriter out) {
		Iterator<Box> i = boxList.values().iterator();
		while (i.hasNext()){
			Box b = i.next();
			String s = "";
			if(b.getTyp().getTyp() < 0) s = b.getTyp().getName();
			out.println(Long.toHexString(b.getId()) + ";" + b.getLat() + ";" + b.getLon()  + ";" + b.getTyp().getTyp() +";"+ s);
		}
		return "";

	}

	public void addBox(BoxCollection rsl) {
		boxList.putAll(rsl.getBoxMap());
	}

	public String toJson() {

		String r = null;
		try {
			// Object.clone makes a shallow copy that shares both maps; because the class is
			// Cloneable, the catch branch is not reached.
			r = GsonHelper.toGsonString(this.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return r;
	}
	/**
	 * Reads nothing from this instance; Gson builds a separate collection from the JSON.
	 */
	public BoxCollection fromJson(String json){
		return (BoxCollection) GsonHelper.fromGsonString(json, BoxCollection.class);
	}
	public Box getBox(String uid) {
		return boxList.get(uid);
	}
	public Long getArea() {
		return area;
	}
	public void setArea(Long area) {
		this.area = area;
	}
}
