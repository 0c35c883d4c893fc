/*
 * Classifies a point of interest into a numeric category code and a display name. Two private
 * lookups fill that pair from a lowercased key: one matches the goods sold, the other amenity
 * values, and the boolean constructor argument chooses between them. The static getTypName turns
 * any category code into a slug string without needing an instance. Each instance also carries an
 * optional array of further codes that only its getter, setter and hasOtherTypes touch.
 */
package lorlavo.box.struktur.sub;

import org.apache.commons.lang3.text.WordUtils;

public class Typ {
	
	/**
	 * Codes from zero upward are real categories that getTypName turns into slugs; the two
	 * negative sentinels mark a key that was looked up without a match (OTHER) and an instance
	 * that never had a lookup (NOTYP).
	 */
	final static public int NOTYP= -1000;
	final static public int OTHER= -1;
	final static public int BICYCLE_TUBE= 0;
	final static public int CIGARETTES= 1;
	final static public int CONDOMS= 2;
	final static public int GASSTATION_E= 3;
	final static public int GASSTATION= 4;
	final static public int EXCREMENT_BAGS= 5;
	final static public int FOOD= 6;
	final static public int MONEY= 7;
	final static public int NEWS_PAPER= 8;
	final static public int PARCEL_IN_OUT= 9;
	final static public int PARKING= 10;
	final static public int PHOTO_PRINT= 11;
	final static public int TRANSPORT_PUBLIC= 12;
	final static public int STAMPS= 13;
	final static public int TELEPHONE_VOUCHER= 14;
	final static public int TELEPHONE= 15;
	final static public int TICKETS= 16;
	final static public int TOLL= 17;
	final static public int VOUCHERS= 18;
	final static public int ATM= 19;
	final static public int BANK= 20;
	final static public int POST_OFFICE= 21;
	final static public int POST_BOX= 22;
	final static public int PHOTO_BOOTH= 23;
	final static public int BICYCLE_RENTAL= 24;
	final static public int DRINKS= 25;
	final static public int FOOD_ANIMAL= 26;
	final static public int RECYCLING= 27;
	

	private String name;
	/**
	 * Every constructor sets this before returning, so the unboxing in getTyp does not meet null.
	 */
	private Integer typ;
	private int[] othertyps;


	public Typ(Integer typ, String name) {
		setTyp(typ);
		setName(name);
	}


	/**
	 * OTHER is set before the lookup, so a key matching no case keeps OTHER and a null name. The
	 * key is lowercased first, so "ATM" and "atm" both match; a null key fails at toLowerCase.
	 */
	public Typ(String key, boolean getByName) {
		setTyp(OTHER);
		
	    key= key.toLowerCase();
		
		if (getByName) 
		  getTypbyName(key);
		else 
		  getTypbyAmenity(key);

	}


	public Typ() {
		setTyp(NOTYP);
	}


	/**
	 * Maps an amenity value to a name and code. Distinct values may share a code: "parcel_box"
	 * gets the name "Parcel Box" but the code POST_BOX, so getTypName later yields "post-box".
	 */
	private void getTypbyAmenity(String key) {
		String amenity= WordUtils.uncapitalize(key);

		switch (amenity) {
    		case "post_box":
			{
				setName("Post Box");
				setTyp(POST_BOX); 	// post box
				break;
			}

			case "post_office":
			{
				setName("Post Office");
  		      	setTyp(POST_OFFICE); 	// Post Office
				break;
			}
			case "parcel_box":
			{
				setName("Parcel Box");
  		      	setTyp(POST_BOX); 	// Parcel
				break;
			}

			case "photo_booth":
			{
				setName("Photo Booth");
  		      	setTyp(PHOTO_BOOTH); 	// Photo Booth
				break;
			}

			case "telephone":
			{
				setName("Telephone");
		      	setTyp(TELEPHONE); 	// telephone
				break;
			}

			case "atm":
			{
				setName("ATM");
		      	setTyp(ATM); 	// ATM
				break;
			}

			case "bank":
			{
				setName("Bank");
		      	setTyp(BANK); 	// Bank
				break;
			}

			case "bicycle_rental":
			{
				setName("Bicycle Rental");
		      	setTyp(BICYCLE_RENTAL); 	// Bicycle Rental
				break;
			}

			case "recycling":
			{
				setName("Recycling");
		      	setTyp(RECYCLING); 	// Recycling
				break;
			}

			case "charging_station":
			{
				setName("Charging Station");
		      	setTyp(GASSTATION_E); 		// e-Ladestation
				break;
			}

			case "fuel":
			{
				setName("Gas Station");
		      	setTyp(GASSTATION); 		// Gas Station
				break;
			}

		}
		
	}


	/**
	 * Maps the goods a machine sells to a name and code. Singular and plural spellings such as
	 * snack/snacks and drink/drinks, and several kinds of food, share one code, so the code groups
	 * while the name keeps the detail. "photo_booth" gives the same result here as in the amenity
	 * table.
	 */
	private void getTypbyName(String key) {

    	String type= WordUtils.uncapitalize(key);
	

   		switch (type) {
			case "parking_tickets":
			{
				setName("Parking Tickets");
  		      	setTyp(PARKING); 	// Parkschein
		      	break;
			}
			
			case "parking":
			{
				setName("Parking Tickets");
  		      	setTyp(PARKING); 	// Parkschein
		      	break;
			}
			
			case "excrement_bags":
			{
				setName("Excrement Bags");
  		      	setTyp(EXCREMENT_BAGS); 		// Hundekotbeutel
		      	break;
			}

			case "public_transport_tickets":
			{
				setName("Public Transport Tickets");
  		      	setTyp(TRANSPORT_PUBLIC); 	// Tickets für den Öffentlichen Verkehr
		      	break;
			}
			
			
			case "cigarettes":
			{
				setName("Cigarettes");
  		      	setTyp(CIGARETTES); 	// Zigaretten
		      	break;
			}
			
			case "parcel_pickup":
			{
				setName("Parcel Pickup");
  		      	setTyp(PARCEL_IN_OUT); 	// Paket Annahme
		      	break;
			}

			case "parcel_mail_in":
			{
				setName("Parcel Mail In");
  		      	setTyp(PARCEL_IN_OUT); 	// Paket Einwurf
		      	break;
			}

			case "food":
			{
				setName("Food");
  		      	setTyp(FOOD);		// Food
		      	break;
			}
			
			case "chewing_gums":
			{
				setName("Chewing Gums");
  		      	setTyp(FOOD);  	// Food
		      	break;
			}
			case "chewing_gum":
			{
				setName("Chewing Gums");
  		      	setTyp(FOOD);  	// Food
		      	break;
			}
			
			case "sweets":
			{
				setName("Sweets");
  		      	setTyp(FOOD); 	// Food
		      	break;
			}
			case "bread":
			{
				setName("Bread");
  		      	setTyp(FOOD); 	// Food
		      	break;
			}
			case "snacks":
			{
				setName("Snacks");
  		      	setTyp(FOOD); 	// Food
		      	break;
			}
			case "snack":
			{
				setName("Snack");
  		      	setTyp(FOOD); 	// Food
		      	break;
			}
			
			case "ice_cream":
			{
				setName("Ice Cream");
  		      	setTyp(FOOD);  // Food
		      	break;
			}

			case "animal_food":
			{
				setName("Animal Food");
  		      	setTyp(FOOD_ANIMAL);  // Animal Food
		      	break;
			}

			case "toll":
			{
				setName("Toll");
				setTyp(TOLL); 	// Maut
		      	break;
			}

			case "vouchers":
			{
				setName("Vouchers");
		      	setTyp(VOUCHERS);  // Gutscheine
		      	break;
			}
			
			case "drink":
			{
				setName("Drinks");
				setTyp(DRINKS);	 	// DRINKS
		      	break;
			}
			
			case "drinks":
			{
				setName("Drinks");
				setTyp(DRINKS);	 	// DRINKS
		      	break;
			}
			
			case "water":
			{
				setName("Water");
				setTyp(DRINKS);	 	// DRINKS
		      	break;
			}
			
			case "coffee":
			{
				setName("Coffee");
				setTyp(DRINKS);	 	// DRINKS
		      	break;
			}
			
			case "milk":
			{
				setName("Milk");
				setTyp(DRINKS);	 	// DRINKS
		      	break;
			}

			case "news_papers":
			{
				setName("News Papers");
  		      	setTyp(NEWS_PAPER); 	// Zeitungen
		      	break;
			}

			case "newspapers":
			{
				setName("News Papers");
  		      	setTyp(NEWS_PAPER); 	// Zeitungen
		      	break;
			}

			case "stamps":
			{
				setName("Stamps");
  		      	setTyp(STAMPS); 	// Briefmarken
		      	break;
			}

			case "condoms":
			{
				setName("Condoms");
  		      	setTyp(CONDOMS); 		// Kondome
		      	break;
			}

			case "bicycle_tube":
			{
				setName("Bicycle Tube");
  		      	setTyp(BICYCLE_TUBE);		// Fahrradschlauch
		      	break;
			}

			case "photos":
			{
				setName("Photos");
		      	setTyp(PHOTO_PRINT); 	// Photo Print
		      	break;
			}

			case "sim-cards":
			{
				setName("SIM-Cards");
		      	setTyp(TELEPHONE_VOUCHER);   // SIM cards
		      	break;
			}

			case "telephone_vouchers":
			{
				setName("Telephone Vourchers");
		      	setTyp(TELEPHONE_VOUCHER);   // Telephone Vouchers
		      	break;
			}

			case "tickets":
			{
				setName("Tickets");
		      	setTyp(TICKETS);    // Tickets
		      	break;
			}

			case "photo_booth":
			{
				setName("Photo Booth");
  		      	setTyp(PHOTO_BOOTH); 	// PhotoAutomaten
		      	break;
			}

		}
	}
	

// ----------------------------------------------------------------------	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTyp() {
		return typ;
	}

	public void setTyp(int typ) {
		this.typ = typ;
	}

	/**
	 * True for both sentinels, OTHER and NOTYP, since every category code is zero or above.
	 */
	public boolean isNotSet() {
		return this.typ < 0;
	}

	/**
	 * Name stays null for the no-argument constructor and for unmatched keys, where the code is
	 * NOTYP or OTHER respectively.
	 */
	public boolean isEmpty() {
		return name == null;
	}

	public int[] getOthertyps() {
		return othertyps;
	}

	public void setOthertyps(int[] othertyps) {
		this.othertyps = othertyps;
	}

	/**
	 * True as soon as an array is set, even an empty one.
	 */
	public Boolean hasOtherTypes() {
		if (othertyps == null)
			return false;
		else
			return true;
	}

	/**
	 * The name passes through unchanged, null included.
	 */
	public static String convertName(String typname) {
		return typname;
	}

	/**
	 * Turns a code into a slug; any code without a case, including NOTYP and OTHER, falls back to
	 * "Box". No key in either lookup table maps to MONEY, so that code only arrives through setTyp
	 * or the (Integer, String) constructor.
	 */
	public static String getTypName(int itemtyp) {

		String typ= "Box";
		

   		// TELEPHONE (15) gives "telephone-box" and POST_BOX (22) gives "post-box"; the constants
   		// must stay distinct, since duplicate case labels do not compile.
   		switch (itemtyp) {
			case BICYCLE_TUBE:
				typ= "bicycle-tube-vending";
			break;

			case CIGARETTES:
				typ= "cigarette-vending";
			break;

			case CONDOMS:
				typ= "condom-vending";
			break;

			case GASSTATION_E:
				typ= "gasstation_e-Vending";
			break;

			case GASSTATION:
				typ= "gasstation-vending";
			break;

			case EXCREMENT_BAGS:
				typ= "excrement_bags-vending";
			break;

			case FOOD:
				typ= "food-vending";
			break;

			case MONEY:
				typ= "money-vending";
			break;

			case NEWS_PAPER:
				typ= "news_paper-vending";
			break;

			case PARCEL_IN_OUT:
				typ= "parcel_in_out-vending";
			break;

			case PARKING:
				typ= "parking_ticket-vending";
			break;

			case PHOTO_PRINT:
				typ= "photo_print-vending";
			break;

			case TRANSPORT_PUBLIC:
				typ= "public_transport-vending";
			break;

			case STAMPS:
				typ= "stamp-vending";
			break;

			case TELEPHONE_VOUCHER:
				typ= "telephone_voucher-vending";
			break;

			case TELEPHONE:
				typ= "telephone-box";
			break;

			case TICKETS:
				typ= "ticket-vending";
			break;

			case TOLL:
				typ= "toll_ticket-vending";
			break;

			case VOUCHERS:
				typ= "voucher-vending";
			break;

			case ATM:
				typ= "atm";
			break;

			case BANK:
				typ= "bank";
			break;

			case POST_OFFICE:
				typ= "post-office";
			break;

			case POST_BOX:
				typ= "post-box";
			break;

			case PHOTO_BOOTH:
				typ= "photo-booth";
			break;

			case BICYCLE_RENTAL:
				typ= "bicycle-rental";
			break;

			case DRINKS:
				typ= "drinks";
			break;

			case FOOD_ANIMAL:
				typ= "animal-food";
			break;

			case RECYCLING:
				typ= "recycling";
			break;

		}

		return typ;
	}

}
