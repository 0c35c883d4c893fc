package lorlavo.box.struktur.sub;

import org.apache.commons.lang3.text.WordUtils;

/**
 * A category stored as an int code, with a display name. Codes 0 to 27 are real types, and the
 * negative codes mark an unset type.
 */
public class Typ {
	
	/**
	 * Both negative values count as unset in isNotSet. Only codes 0 to 27 have their own slug in
	 * getTypName.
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
	private Integer typ;
	private int[] othertyps;


	public Typ(Integer typ, String name) {
		setTyp(typ);
		setName(name);
	}


	/**
	 * When key matches no case, typ stays OTHER (-1) and name stays null, so isNotSet and isEmpty
	 * both return true. getByName chooses the vending-item table over the amenity table. key must
	 * not be null.
	 */
	public Typ(String key, boolean getByName) {
		setTyp(-1); // OTHER
		
	    // Every case label is lowercase. Lowercasing here is what lets mixed-case input match, and
	    // it makes the uncapitalize calls in both lookups no-ops.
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
	 * Amenity values that match no case leave the type and name as the constructor set them.
	 */
	private void getTypbyAmenity(String key) {
		String amenity= WordUtils.uncapitalize(key);

		switch (amenity) {
    		case "post_box":
			{
				setName("Post Box");
				setTyp(22); 	// post box
				break;
			}

			case "post_office":
			{
				setName("Post Office");
  		      	setTyp(21); 	// Post Office
				break;
			}
			case "parcel_box":
			{
				setName("Parcel Box");
  		      	setTyp(22); 	// Parcel
				break;
			}

			case "photo_booth":
			{
				setName("Photo Booth");
  		      	setTyp(23); 	// Photo Booth
				break;
			}

			case "telephone":
			{
				setName("Telephone");
		      	setTyp(15); 	// telephone
				break;
			}

			case "atm":
			{
				setName("ATM");
		      	setTyp(19); 	// ATM
				break;
			}

			case "bank":
			{
				setName("Bank");
		      	setTyp(20); 	// Bank
				break;
			}

			case "bicycle_rental":
			{
				setName("Bicycle Rental");
		      	setTyp(24); 	// Bicycle Rental
				break;
			}

			case "recycling":
			{
				setName("Recycling");
		      	setTyp(27); 	// Recycling
				break;
			}

			case "charging_station":
			{
				setName("Charging Station");
		      	setTyp(3); 		// e-Ladestation
				break;
			}

			case "fuel":
			{
				setName("Gas Station");
		      	setTyp(4); 		// Gas Station
				break;
			}

		}
		
	}


	/**
	 * Several spellings share one code but can keep different names. For example, "drink",
	 * "drinks", "water", "coffee" and "milk" all give 25.
	 */
	private void getTypbyName(String key) {

    	String type= WordUtils.uncapitalize(key);
	

   		switch (type) {
			case "parking_tickets":
			{
				setName("Parking Tickets");
  		      	setTyp(10); 	// Parkschein
		      	break;
			}
			
			case "parking":
			{
				setName("Parking Tickets");
  		      	setTyp(10); 	// Parkschein
		      	break;
			}
			
			case "excrement_bags":
			{
				setName("Excrement Bags");
  		      	setTyp(5); 		// Hundekotbeutel
		      	break;
			}

			case "public_transport_tickets":
			{
				setName("Public Transport Tickets");
  		      	setTyp(12); 	// Tickets für den Öffentlichen Verkehr
		      	break;
			}
			
			
			case "cigarettes":
			{
				setName("Cigarettes");
  		      	setTyp(1); 	// Zigaretten
		      	break;
			}
			
			case "parcel_pickup":
			{
				setName("Parcel Pickup");
  		      	setTyp(9); 	// Paket Annahme
		      	break;
			}

			case "parcel_mail_in":
			{
				setName("Parcel Mail In");
  		      	setTyp(9); 	// Paket Einwurf
		      	break;
			}

			case "food":
			{
				setName("Food");
  		      	setTyp(6);		// Food
		      	break;
			}
			
			case "chewing_gums":
			{
				setName("Chewing Gums");
  		      	setTyp(6);  	// Food
		      	break;
			}
			case "chewing_gum":
			{
				setName("Chewing Gums");
  		      	setTyp(6);  	// Food
		      	break;
			}
			
			case "sweets":
			{
				setName("Sweets");
  		      	setTyp(6); 	// Food
		      	break;
			}
			case "bread":
			{
				setName("Bread");
  		      	setTyp(6); 	// Food
		      	break;
			}
			case "snacks":
			{
				setName("Snacks");
  		      	setTyp(6); 	// Food
		      	break;
			}
			case "snack":
			{
				setName("Snack");
  		      	setTyp(6); 	// Food
		      	break;
			}
			
			case "ice_cream":
			{
				setName("Ice Cream");
  		      	setTyp(6);  // Food
		      	break;
			}

			case "animal_food":
			{
				setName("Animal Food");
  		      	setTyp(26);  // Animal Food
		      	break;
			}

			case "toll":
			{
				setName("Toll");
				setTyp(17); 	// Maut
		      	break;
			}

			case "vouchers":
			{
				setName("Vouchers");
		      	setTyp(18);  // Gutscheine
		      	break;
			}
			
			case "drink":
			{
				setName("Drinks");
				setTyp(25);	 	// DRINKS
		      	break;
			}
			
			case "drinks":
			{
				setName("Drinks");
				setTyp(25);	 	// DRINKS
		      	break;
			}
			
			case "water":
			{
				setName("Water");
				setTyp(25);	 	// DRINKS
		      	break;
			}
			
			case "coffee":
			{
				setName("Coffee");
				setTyp(25);	 	// DRINKS
		      	break;
			}
			
			case "milk":
			{
				setName("Milk");
				setTyp(25);	 	// DRINKS
		      	break;
			}

			case "news_papers":
			{
				setName("News Papers");
  		      	setTyp(8); 	// Zeitungen
		      	break;
			}

			case "newspapers":
			{
				setName("News Papers");
  		      	setTyp(8); 	// Zeitungen
		      	break;
			}

			case "stamps":
			{
				setName("Stamps");
  		      	setTyp(13); 	// Briefmarken
		      	break;
			}

			case "condoms":
			{
				setName("Condoms");
  		      	setTyp(2); 		// Kondome
		      	break;
			}

			case "bicycle_tube":
			{
				setName("Bicycle Tube");
  		      	setTyp(0);		// Fahrradschlauch
		      	break;
			}

			case "photos":
			{
				setName("Photos");
		      	setTyp(11); 	// Photo Print
		      	break;
			}

			// Unlike the other keys, this one uses a hyphen, so input must spell it exactly that
			// way.
			case "sim-cards":
			{
				setName("SIM-Cards");
		      	setTyp(14);   // SIM cards
		      	break;
			}

			case "telephone_vouchers":
			{
				setName("Telephone Vourchers");
		      	setTyp(14);   // Telephone Vouchers
		      	break;
			}

			case "tickets":
			{
				setName("Tickets");
		      	setTyp(16);    // Tickets
		      	break;
			}

			// The same key also appears in the amenity table, and both give code 23.
			case "photo_booth":
			{
				setName("Photo Booth");
  		      	setTyp(23); 	// PhotoAutomaten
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
	 * NOTYP and OTHER both count as not set.
	 */
	public boolean isNotSet() {
		return this.typ < 0;
	}

	/**
	 * Checks only the name. A failed lookup leaves it null even though typ is OTHER.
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
	 * Checks for null only, so an empty array still counts as having other types.
	 */
	public Boolean hasOtherTypes() {
		if (othertyps == null)
			return false;
		else
			return true;
	}

	public static String convertName(String typname) {
		return typname;
	}

	/**
	 * Any code outside 0 to 27, including OTHER and NOTYP, returns the default "Box".
	 */
	public static String getTypName(int itemtyp) {

		String typ= "Box";
		

   		switch (itemtyp) {
			case 0:
				typ= "bicycle-tube-vending";
			break;

			case 1:
				typ= "cigarette-vending";
			break;

			case 2:
				typ= "condom-vending";
			break;

			case 3:
				typ= "gasstation_e-Vending";
			break;

			case 4:
				typ= "gasstation-vending";
			break;

			case 5:
				typ= "excrement_bags-vending";
			break;

			case 6:
				typ= "food-vending";
			break;

			case 7:
				typ= "money-vending";
			break;

			case 8:
				typ= "news_paper-vending";
			break;

			case 9:
				typ= "parcel_in_out-vending";
			break;

			case 10:
				typ= "parking_ticket-vending";
			break;

			case 11:
				typ= "photo_print-vending";
			break;

			case 12:
				typ= "public_transport-vending";
			break;

			case 13:
				typ= "stamp-vending";
			break;

			case 14:
				typ= "telephone_voucher-vending";
			break;

			case 15:
				typ= "telephone-box";
			break;

			case 16:
				typ= "ticket-vending";
			break;

			case 17:
				typ= "toll_ticket-vending";
			break;

			case 18:
				typ= "voucher-vending";
			break;

			case 19:
				typ= "atm";
			break;

			case 20:
				typ= "bank";
			break;

			case 21:
				typ= "post-office";
			break;

			case 22:
				typ= "post-box";
			break;

			case 23:
				typ= "photo-booth";
			break;

			case 24:
				typ= "bicycle-rental";
			break;

			case 25:
				typ= "drinks";
			break;

			case 26:
				typ= "animal-food";
			break;

			case 27:
				typ= "recycling";
			break;

		}

		return typ;
	}

}
