/*
 * Holds one process-wide BoxCollection that map fragments read and replace; it is null until
 * setCollection is first called.
 */
package lorlavo.vending.map;

import lorlavo.box.struktur.BoxCollection;

/* Klasse speichert die aktuelle Box Collection
 */
public class Singleton_boxColl {

	private BoxCollection boxColl;
	private static final Singleton_boxColl single=new Singleton_boxColl();
	
	public static Singleton_boxColl getInstance()
	{
	return single;
	}
	
	public BoxCollection getCollection() {
		return this.boxColl;
	}
	
	public void setCollection(BoxCollection boxColl) {
		this.boxColl = boxColl;
	}
}
