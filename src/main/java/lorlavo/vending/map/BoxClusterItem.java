/*
 * Declares an empty class with no fields or methods.
 */
package lorlavo.vending.map;

public class BoxClusterItem {
}
