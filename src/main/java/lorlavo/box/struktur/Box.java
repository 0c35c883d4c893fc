/*
 * Represents one mapped point with coordinates, a type, extra tag data and a string uid, built
 * from a DOM node, SAX attributes, JSON or explicit values. A uid of the form "id-typecode" is
 * derived when the type is set, and only while the uid is still null. Coordinates feed two grids:
 * an area code of lat and lon times 50, and Web Mercator tile keys at 16384 or 256 tiles per axis
 * packed into one long.
 */
package lorlavo.box.struktur;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

import lorlavo.box.struktur.sub.Typ;

public class Box {
	private long id;
	private Typ typ;
	private double lat;
	private double lon;
	private long areaCode_x;
	private long areaCode_y;
	private Extradata data;
	private String uniqueId;
	// ProfilHelp includes version and attributes
	private int version;
	private Attributes atrributes;
	
	/**
	 * Reads the id, lat, lon and version attributes, then takes as the type the first child
	 * element whose k is exactly amenity and whose v is not vending_machine. Without such a child,
	 * typ, data and uid stay null.
	 */
	public Box(Node node){
		Element el = (Element)node;
		
		setId(Long.valueOf(el.getAttribute("id")));
		setLat(el.getAttribute("lat"));
		setLon(el.getAttribute("lon"));
		setVersion(el.getAttribute("version"));
		setAreaCode(getLat(), getLon());

		Extradata newData = new Extradata(node);

		//Process sub nodes
		NodeList nl = node.getChildNodes();
		Boolean run = true;
        for (int i=0;i<nl.getLength()&&run; i++) {
            Node subNode = nl.item(i);
            if(subNode.getNodeType()==Node.ELEMENT_NODE){
            	el = (Element)subNode;
            	String tag_k = el.getAttribute("k");
            	String tag_v = el.getAttribute("v");
            	if(tag_k.matches("amenity")){
            		if(!tag_v.matches("vending_machine")){
                		setTyp(new Typ(tag_v, false));
                		setData(newData);
                		run=false;
                	}
            	}
           
            }
        }
	}
	/**
	 * setId runs while typ is still null, so the uid comes from setTyp: id 42 with type code 3
	 * gives "42-3".
	 */
	public Box(long id, String lat, String lon, String version, Typ typ, Extradata data){
		setId(id);
		setLat(lat);
		setLon(lon);
		setAreaCode(getLat(), getLon());
		setTyp(typ);
		setData(data);
		setVersion(version);
	}
	/**
	 * The given uid is stored first, so the later setTyp leaves it unchanged.
	 */
	public Box(String uniqueId, double lat, double lon, int version, Typ typ, Extradata data){
		setUniqueId(uniqueId);
		setLat(lat);
		setLon(lon);
		setAreaCode(getLat(), getLon());
		setTyp(typ);
		setData(data);
		setVersion(version);
	}
	public Box(){
		
	}

	/**
	 * Fills only the uid and the Extradata; coordinates, type and id keep their defaults. A
	 * displayname that cannot be read as a string is stored as null, tag entries that are not
	 * objects are skipped, and each k/v pair is added to the Extradata.
	 */
	public Box(JsonElement jo) {
		setData(new Extradata());
		JsonObject jso = jo.getAsJsonObject();
		setUniqueId(jso.get("uid").getAsString());
		JsonElement dn = jso.get("displayname");
		if(dn != null && !dn.isJsonNull()){
			String s = null;
			try{
				s = dn.getAsString();
			}catch(Exception e){
				System.out.println("Displayname couldn't be read.");
			}
			data.setDisplayname(s);
		}
		JsonElement nm = jso.get("name");
		if(!nm.isJsonNull()){
			String s = nm.getAsString();
			getData().setName(s);
		}
		JsonArray tags = (JsonArray) jso.get("tags");
		for(JsonElement tag : tags){
			if(tag.isJsonObject()){
				JsonObject tag_jo = (JsonObject)tag;
				String k = tag_jo.get("k").getAsString();
				String v = tag_jo.get("v").getAsString();
				getData().addItem(k, v);
			}
		}
	}
	public Long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
		if(getTyp() != null) setUniqueId(id, typ.getTyp());
	}
	public Typ getTyp() {
		return typ;
	}
	public void setTyp(Typ typ) {
		this.typ = typ;
		// getId boxes a primitive and is never null, so this branch always runs; the uid is still
		// only written if it is unset.
		if(getId() != null) setUniqueId(id, typ.getTyp());
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setLon(String lon) {
		setLon(Double.valueOf(lon));
	}
	public void setLat(String lat) {
		setLat(Double.valueOf(lat));
	}
	public Extradata getData() {
		return data;
	}
	public void setData(Extradata data) {
		this.data = data;
	}
	public Boolean hasExtradata(){
		if(data == null || !data.hasItems()){
			return false;
		}else{
			return true;
		}
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	/**
	 * Keeps the first uid, so a box already stored under that key is not renamed by later id or
	 * type changes.
	 */
	private void setUniqueId(long id, int typ){
		if(getUniqueId() == null){
			setUniqueId(id+"-"+typ);
		}
	}
	public void setAreaCode(Double lat, Double lon){
		long code_x = getAreaCode_x(lat);
		long code_y = getAreaCode_y(lon);
		setAreaCode_x(code_x);
		setAreaCode_y(code_y);
	}
	public long getAreaCode_x() {
		return areaCode_x;
	}
	/**
	 * The cast truncates toward zero: lat 48.137 gives 2406, while both 0.01 and -0.01 give 0.
	 */
	public static long getAreaCode_x(Double lat) {
		return (long) (lat*50.0);
	}
	public void setAreaCode_x(long areaCode_x) {
		this.areaCode_x = areaCode_x;
	}
	public long getAreaCode_y() {
		return areaCode_y;
	}
	public static long getAreaCode_y(Double lon) {
		return (long) (lon*50.0);
	}
	public static long[] getAreCode(Double lat, Double lon) {
		return new long[] {getAreaCode_x(lat), getAreaCode_y(lon)};
	}
	public void setAreaCode_y(long areaCode_y) {
		this.areaCode_y = areaCode_y;
	}
	public long getAreaKey() {
		return getAreaKey(lat, lon);
	}
	/**
	 * Coarse area key with 256 tiles per axis.
	 * @return
	 */
	public long getAreaKeyGross(){
		return getAreaKeyGross(lat, lon);
	}
	/*
	Area key with 16384 tiles per axis: x in the upper, y in the lower 32 bits
	 */
	public static long getAreaKey(double lat, double lon){
		final int worldDim = 1 << 14;// = 16384;

        final double minLon = -180;
        final double maxLon = 180;
        
        // This is the Web Mercator tile formula. For lat 0 and lon 0, tileX = 180/360*16384 = 8192
        // and tileY = (1 - ln(0+1)/π)/2*16384 = 8192.
        final int tileX = (int) Math.floor(
                (lon - minLon) / (maxLon - minLon) * worldDim);
        final int tileY = (int) Math.floor(
                (1 - (Math.log(Math.tan(Math.toRadians(lat)) + 1 / 
                        Math.cos(Math.toRadians(lat))) / Math.PI)) / 2
                        * worldDim);
        
        // Clamps to 0..16383. Lon 180 gives tileX 16384, and latitudes past the Mercator limit
        // give tiles off the grid; both are pulled back to the edge.
        int intx = tileX < 0 ? 0 : tileX;
        intx = intx >= worldDim ? worldDim-1: intx;
        int inty = tileY < 0 ? 0 : tileY;
        inty = inty >= worldDim ? worldDim-1: inty;
        // For lat 0 and lon 0 the key is 8192L << 32 | 8192.
        return ((long)intx) << 32 | (inty & 0xffffffffl);
	}
	/**
	 * Packs tile indices the same way as the public getAreaKey, so keys listed by getAreaKeys
	 * match the keys computed for boxes.
	 */
	private static long getAreaKey(int a, int b){
		return b & 0xffffffffl | ((long) a) << 32;
	}
	public static long getAreaKeyGross(double lat, double lon){
		// Same computation on a 256-tile grid, so lat 0 and lon 0 land in tile (128, 128).
		final int worldDim = 1 << 8;// = 256;

        final double minLon = -180;
        final double maxLon = 180;
        
        final int tileX = (int) Math.floor(
                (lon - minLon) / (maxLon - minLon) * worldDim);
        final int tileY = (int) Math.floor(
                (1 - (Math.log(Math.tan(Math.toRadians(lat)) + 1 / 
                        Math.cos(Math.toRadians(lat))) / Math.PI)) / 2
                        * worldDim);
        
        int intx = tileX < 0 ? 0 : tileX;
        intx = intx >= worldDim ? worldDim-1: intx;
        int inty = tileY < 0 ? 0 : tileY;
        inty = inty >= worldDim ? worldDim-1: inty;
        return ((long)intx) << 32 | (inty & 0xffffffffl);
	}
	
	/**
	 * Lists every 16384-grid tile key in the rectangle spanned by the two corners, which may be
	 * given in either order, bounds included. Corners in tiles (10, 20) and (12, 21) give 3 x 2 =
	 * 6 keys, with x in the outer loop.
	 */
	public static ArrayList<Long> getAreaKeys(double lat1, double lon1, double lat2, double lon2){
		ArrayList<Long> keys = new ArrayList<Long>();
		int[] start = getAreaKey(lat1, lon1, null);
		int[] end = getAreaKey(lat2, lon2, null);
		int a = Math.min(start[0], end[0]);
		int b = Math.min(start[1], end[1]);
		int a_max = Math.max(start[0], end[0]);
		int b_max = Math.max(start[1], end[1]);
		for(int i=a;i<=a_max;i++){
			for(int j=b;j<=b_max;j++){
				keys.add(getAreaKey(i,j));
			}
		}
		return keys;
	}
	/**
	 * Returns the clamped tile pair unpacked as {x, y}; the Boolean argument is not read and only
	 * selects this overload.
	 */
	private static int[] getAreaKey(double lat, double lon, Boolean specialRet0){
		final int worldDim = 1 << 14;// = 16384;

        final double minLon = -180;
        final double maxLon = 180;
        
        final int tileX = (int) Math.floor(
                (lon - minLon) / (maxLon - minLon) * worldDim);
        final int tileY = (int) Math.floor(
                (1 - (Math.log(Math.tan(Math.toRadians(lat)) + 1 / 
                        Math.cos(Math.toRadians(lat))) / Math.PI)) / 2
                        * worldDim);
        
        int intx = tileX < 0 ? 0 : tileX;
        intx = intx >= worldDim ? worldDim-1: intx;
        int inty = tileY < 0 ? 0 : tileY;
        inty = inty >= worldDim ? worldDim-1: inty;
        return new int[] {intx, inty};
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	private void setVersion(String version) {
		setVersion(Integer.valueOf(version));
	}
	/**
	 * Parsing happens at once, so the attributes must hold numeric id, lat, lon and version. A box
	 * that already has a type and no uid also gets its uid from this id.
	 */
	public void setXMLHeader(Attributes a){
		this.atrributes = a;
		readDataFromXMLHeader();
	}
	public Attributes getXMLHeader(){
		return this.atrributes;
	}
	public void readDataFromXMLHeader(){
		
		Attributes a = getXMLHeader();
		
		setId(Long.valueOf(a.getValue("id")));
		setLat(Double.valueOf(a.getValue("lat")));
		setLon(Double.valueOf(a.getValue("lon")));
		setAreaCode(getLat(), getLon());
		setVersion(Integer.valueOf(a.getValue("version")));
	}
	/**
	 * Prefers the website name from Extradata and falls back to the type's name when that is null.
	 */
	public String getName() {
		String n = data.getWebsiteName();
		if (n != null) return n;
		return typ.getName();
	}
}
