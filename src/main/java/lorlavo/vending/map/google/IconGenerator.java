/*
 * Maps one Typ's numeric code to the resources used to show it: a slider color, three icon
 * drawables (slider, map marker and drawer), and a marker view or bitmap that shows the code as
 * text. Every lookup switches on typ.getTyp() and starts from a default that stays in place for
 * codes without a case, so an unknown code still gets a usable resource. getIconNormalBitmap
 * inflates the labelled view through getIconNormal and renders it offscreen through createIcon.
 * The generator holds no state beyond the Typ and Context given to the constructor.
 */
package lorlavo.vending.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.R;

public class IconGenerator {

	/**
	 * The lookups below read only its integer code, through getTyp().
	 */
	private Typ typ;
	/**
	 * Used to get the layout inflater service, and kept for the generator's lifetime.
	 */
	private Context application;
	
	public IconGenerator(Typ typ, Context context) {
		this.typ = typ;
		this.application = context;
	}
	
	/**
	 * Inflated without a parent, so the view has no layout params yet; createIcon sets them before
	 * it measures.
	 */
	public View getIconNormal() {
		LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View markerView = inflater.inflate(R.layout.map_icon_maschine, null);
	
		TextView markerLabel = (TextView) markerView.findViewById(R.id.icon_maschine_id);
		// String.valueOf turns the int code into text. Passing the int directly to setText would
		// be read as a string resource id.
		markerLabel.setText(String.valueOf(typ.getTyp()));
		
		return markerView;
	}
	
	/**
	 * Builds a fresh view on every call, so each bitmap is rendered from its own view.
	 */
	public Bitmap getIconNormalBitmap() {
		View view = getIconNormal();
		return createIcon(view);
	}
	
	/**
	 * Returns a color resource id, not a color value, so callers must resolve it through
	 * Resources. Cases fall through in groups: TELEPHONE_VOUCHER, for example, reaches the
	 * TELEPHONE line and gets the communication color.
	 */
	public int getSliderColorResource() {
		// Every branch, default included, overwrites this initial value.
		Integer sliderColor = R.color.color_cat_money;
		
		switch(typ.getTyp()) {
		case Typ.ATM :
		case Typ.BANK : sliderColor = R.color.color_cat_money; break;
		case Typ.TELEPHONE : 
		case Typ.TELEPHONE_VOUCHER : sliderColor = R.color.color_cat_communication; break;
		case Typ.STAMPS : 
		case Typ.PARCEL_IN_OUT : 
		case Typ.POST_OFFICE : 
		case Typ.POST_BOX : sliderColor = R.color.color_cat_post; break;
		case Typ.FOOD : 
		case Typ.NEWS_PAPER : 
		case Typ.CIGARETTES : 
		case Typ.CONDOMS :
		case Typ.DRINKS : sliderColor = R.color.color_cat_consum; break;
		case Typ.PHOTO_PRINT : 
		case Typ.PHOTO_BOOTH : sliderColor = R.color.color_cat_photo; break;
		case Typ.EXCREMENT_BAGS : 
		case Typ.RECYCLING : sliderColor = R.color.color_cat_recycling; break;
		case Typ.PARKING : 
		case Typ.TRANSPORT_PUBLIC : 
		case Typ.TOLL : 
		case Typ.BICYCLE_RENTAL : 
		case Typ.GASSTATION : 
		case Typ.GASSTATION_E : 
		case Typ.BICYCLE_TUBE : sliderColor = R.color.color_cat_transport; break;
		case Typ.TICKETS : 
		case Typ.VOUCHERS : 
		case Typ.FOOD_ANIMAL : sliderColor = R.color.color_cat_other; break;
		// Codes outside the listed groups are shown in red.
		default : sliderColor = R.color.color_icon_red;
		}
		
		return sliderColor;
		
	}
	
	/**
	 * Slider drawable for the type; a code with no case keeps icon_slider_other. Unlike the color
	 * lookup, each type has its own case, so two types in one color group get different icons.
	 */
	public int getCustomSliderIcon() {
		Integer icon = R.drawable.icon_slider_other;

		switch (typ.getTyp()) {
		// 0: Transport
		case Typ.BICYCLE_TUBE:
			icon = R.drawable.icon_slider_btube;
			break;
		case Typ.CIGARETTES:
			icon = R.drawable.icon_slider_cig;
			break;
		case Typ.CONDOMS:
			icon = R.drawable.icon_slider_condom;
			break;

		case Typ.GASSTATION_E:
			icon = R.drawable.icon_slider_gase;
			break;
		case Typ.GASSTATION:
			icon = R.drawable.icon_slider_gas;
			break;

		case Typ.EXCREMENT_BAGS:
			icon = R.drawable.icon_slider_excrement;
			break;

		case Typ.FOOD:
			icon = R.drawable.icon_slider_food;
			break;

		case Typ.NEWS_PAPER:
			icon = R.drawable.icon_slider_newspaper;
			break;

		// Post
		case Typ.PARCEL_IN_OUT:
			icon = R.drawable.icon_slider_parcel;
			break;
		// 10, 12: Transport
		case Typ.PARKING:
			icon = R.drawable.icon_slider_parking;
			break;
		case Typ.PHOTO_PRINT:
			icon = R.drawable.icon_slider_pprint;
			break;
		case Typ.TRANSPORT_PUBLIC:
			icon = R.drawable.icon_slider_transport_public;
			break;
		case Typ.STAMPS:
			icon = R.drawable.icon_slider_stamp;
			break;

		case Typ.TELEPHONE_VOUCHER:
			icon = R.drawable.icon_slider_sim;
			break;
		case Typ.TELEPHONE:
			icon = R.drawable.icon_slider_phone;
			break;
		case Typ.TICKETS:
			icon = R.drawable.icon_slider_ticket;
			break;
		// 17: Transport
		case Typ.TOLL:
			icon = R.drawable.icon_slider_toll;
			break;

		case Typ.VOUCHERS:
			icon = R.drawable.icon_slider_voucher;
			break;

		// Money
		case Typ.ATM:
			icon = R.drawable.icon_slider_money;
			break;
		case Typ.BANK:
			icon = R.drawable.icon_slider_bank;
			break;

		// Post
		case Typ.POST_OFFICE:
			icon = R.drawable.icon_slider_poststation;
			break;
		case Typ.POST_BOX:
			icon = R.drawable.icon_slider_post_box;
			break;

		case Typ.PHOTO_BOOTH:
			icon = R.drawable.icon_slider_pbooth;
			break;

		// 24-Transport
		case Typ.BICYCLE_RENTAL:
			icon = R.drawable.icon_slider_brent;
			break;

		case Typ.DRINKS:
			icon = R.drawable.icon_slider_drink;
			break;

		case Typ.FOOD_ANIMAL:
			icon = R.drawable.icon_slider_animal;
			break;

		// 27 recycling
		case Typ.RECYCLING:
			icon = R.drawable.icon_slider_recycling;
			break;
		}

		return icon;
	}
	
	/**
	 * Drawable used for the type's map marker; MapContent passes it to
	 * BitmapDescriptorFactory.fromResource. Codes with no case fall back to icon_standard.
	 */
	public int getCustomItemResource() {
		Integer icon = R.drawable.icon_standard;
	
		switch (typ.getTyp()) {
		// 0: Transport
		case Typ.BICYCLE_TUBE:
			icon = R.drawable.icon_bicycle_tube;
			break;
		case Typ.CIGARETTES:
			icon = R.drawable.icon_cig;
			break;
		case Typ.CONDOMS:
			icon = R.drawable.icon_condom;
			break;
	
		case Typ.GASSTATION_E:
			icon = R.drawable.icon_gas_e;
			break;
		case Typ.GASSTATION:
			icon = R.drawable.icon_gas;
			break;
			
		case Typ.EXCREMENT_BAGS:
			icon = R.drawable.icon_excrement;
			break;
	
		case Typ.FOOD:
			icon = R.drawable.icon_food;
			break;
	
		case Typ.NEWS_PAPER:
			icon = R.drawable.icon_newspaper;
			break;
	
			// Post
		case Typ.PARCEL_IN_OUT:
			icon = R.drawable.icon_parcelinout;
			break;
			// 10, 12: Transport
		case Typ.PARKING:
			icon = R.drawable.icon_parken;
			break;
		case Typ.PHOTO_PRINT:
			icon = R.drawable.icon_photoprint;
			break;
		case Typ.TRANSPORT_PUBLIC:
			icon = R.drawable.icon_public_transport;
			break;
		case Typ.STAMPS:
			icon = R.drawable.icon_stamp;
			break;
	
		case Typ.TELEPHONE_VOUCHER:
			icon = R.drawable.icon_sim;
			break;
		case Typ.TELEPHONE:
			icon = R.drawable.icon_phone;
			break;
		case Typ.TICKETS:
			icon = R.drawable.icon_ticket;
			break;
			// 17: Transport
		case Typ.TOLL:
			icon = R.drawable.icon_toll;
			break;
	
		case Typ.VOUCHERS:
			icon = R.drawable.icon_voucher;
			break;
	
			// Money
		case Typ.ATM:
			icon = R.drawable.icon_money;
			break;
		case Typ.BANK:
			icon = R.drawable.icon_bank;
			break;
	
			// Post
		case Typ.POST_OFFICE:
			icon = R.drawable.icon_post_office;
			break;
		case Typ.POST_BOX:
			icon = R.drawable.icon_post;
			break;
			
		case Typ.PHOTO_BOOTH:
			icon = R.drawable.icon_photobooth;
			break;
	
			// 24-Transport
		case Typ.BICYCLE_RENTAL:
			icon = R.drawable.icon_bicycle_rental;
			break;
	
		case Typ.DRINKS:
			icon = R.drawable.icon_drinks;
			break;
	
		case Typ.FOOD_ANIMAL:
			icon = R.drawable.icon_animalfood;
			break;
	
			// 27 recycling
		case Typ.RECYCLING:
			icon = R.drawable.icon_recycling;
			break;
		}
	
		return icon;
	}

	/**
	 * Drawer-list version of the same per-type icons, with icon_other_drawer for codes with no
	 * case. A new Typ constant needs a case here and in the two icon lookups above; without one it
	 * gets the fallback.
	 */
	public int getDrawerItemResource() {
		Integer icon = R.drawable.icon_other_drawer;
		
		switch (typ.getTyp()) {
			// 0: Transport
			case Typ.BICYCLE_TUBE:
				icon = R.drawable.icon_bicycle_tube_drawer;
				break;
			case Typ.CIGARETTES:
				icon = R.drawable.icon_cig_drawer;
				break;
			case Typ.CONDOMS:
				icon = R.drawable.icon_con_drawer;
				break;

			case Typ.GASSTATION_E:
				icon = R.drawable.icon_gase_drawer;
				break;
			case Typ.GASSTATION:
				icon = R.drawable.icon_gas_drawer;
				break;
				
			case Typ.EXCREMENT_BAGS:
				icon = R.drawable.icon_excrement_drawer;
				break;

			case Typ.FOOD:
				icon = R.drawable.icon_food_drawer;
				break;

			case Typ.NEWS_PAPER:
				icon = R.drawable.icon_news_drawer;
				break;

			// Post
			case Typ.PARCEL_IN_OUT:
				icon = R.drawable.icon_parcel_drawer;
				break;
			// 10, 12: Transport
			case Typ.PARKING:
				icon = R.drawable.icon_park_drawer;
				break;
			case Typ.PHOTO_PRINT:
				icon = R.drawable.icon_photoprint_drawer;
				break;
			case Typ.TRANSPORT_PUBLIC:
				icon = R.drawable.icon_ptransport_drawer;
				break;
			case Typ.STAMPS:
				icon = R.drawable.icon_stamp_drawer;
				break;

			case Typ.TELEPHONE_VOUCHER:
				icon = R.drawable.icon_sim_drawer;
				break;
			case Typ.TELEPHONE:
				icon = R.drawable.icon_phone_drawer;
				break;
			case Typ.TICKETS:
				icon = R.drawable.icon_ticket_drawer;
				break;
			// 17: Transport
			case Typ.TOLL:
				icon = R.drawable.icon_toll_drawer;
				break;

			case Typ.VOUCHERS:
				icon = R.drawable.icon_voucher_drawer;
				break;

			// Money
			case Typ.ATM:
				icon = R.drawable.icon_money_drawer;
				break;
			case Typ.BANK:
				icon = R.drawable.icon_bank_drawer;
				break;

			// Post
			case Typ.POST_OFFICE:
				icon = R.drawable.icon_post_office_drawer;
				break;
			case Typ.POST_BOX:
				icon = R.drawable.icon_post_drawer;
				break;
			
			case Typ.PHOTO_BOOTH:
				icon = R.drawable.icon_booth_drawer;
				break;

			// 24-Transport
			case Typ.BICYCLE_RENTAL:
				icon = R.drawable.icon_brent_drawer;
				break;

			case Typ.DRINKS:
				icon = R.drawable.icon_drink_drawer;
				break;

			case Typ.FOOD_ANIMAL:
				icon = R.drawable.icon_animal_drawer;
				break;

			// 27 recycling
			case Typ.RECYCLING:
				icon = R.drawable.icon_recycling_drawer;
				break;
		}

		return icon;
	}

	/**
	 * Renders a detached view to a bitmap by measuring, then laying out, then drawing. Layout uses
	 * the measured size and draw uses the laid-out bounds, so the order cannot change.
	 */
	private Bitmap createIcon(View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED with size 0 lets the view take its natural wrap-content size. A label view
		// that measures 48 by 32 pixels yields a 48 by 32 bitmap.
		int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(measureWidth, measureHeight);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// ARGB_8888 keeps the transparency around the label. createBitmap rejects a zero width or
		// height, so the inflated layout must measure to a non-empty size.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas (bitmap);
		view.draw(canvas);
		
		return bitmap;
	}
	
}
