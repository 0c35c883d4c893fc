/*
 * Callback for NetzwerkAsync results: request type plus parsed answer, possibly null.
 */
package lorlavo.vending.network;

import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.WSTyp;

public interface WSReceiver {
	public void WSReceive(WSTyp typ, Anfrage antwort);	
}
