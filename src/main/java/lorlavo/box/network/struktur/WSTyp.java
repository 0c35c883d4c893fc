/*
 * Tells Anfrage's JSON constructor what to build; only BOXCOLLECTION and BOX are acted on there.
 */
package lorlavo.box.network.struktur;

public enum WSTyp {
	NULL, BOXCOLLECTION, BOX, SEARCH
}
