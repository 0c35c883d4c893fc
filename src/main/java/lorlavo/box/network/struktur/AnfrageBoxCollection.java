/*
 * An Anfrage whose collection starts as an empty BoxCollection instead of null; the overrides only
 * read and write the inherited field.
 */
package lorlavo.box.network.struktur;

import lorlavo.box.struktur.BoxCollection;

public class AnfrageBoxCollection extends Anfrage{
	
	@Override
	public BoxCollection getCollection() {
		return collection;
	}

	@Override
	public void setCollection(BoxCollection collection) {
		this.collection = collection;
	}

	public AnfrageBoxCollection(){
		collection = new BoxCollection();
	}
}
