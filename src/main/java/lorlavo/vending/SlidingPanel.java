/*
 * Drives the sliding-up detail panel for one selected Box. setBox fills the header's title, icon
 * and colour from the Typ and starts an asynchronous getBox.php request through NetzwerkAsync.
 * setData later takes a Box and applies it only when it matches the stored one; it then fills the
 * address and key/value rows, hides the spinner and swaps in the detailed header. reset puts these
 * views back into the loading state and clears the stored box, and a panel listener adds or
 * removes an ad banner as the panel changes state.
 */
package lorlavo.vending;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.AnfrageBoxCollection;
import lorlavo.box.network.struktur.WSTyp;
import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.Extradata;
import lorlavo.box.struktur.sub.Item;
import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.advert.Admob;
import lorlavo.vending.map.google.IconGenerator;
import lorlavo.vending.network.NetzwerkAsync;
import lorlavo.vending.slider.OsmKeyMapper;
import lorlavo.vending.support.StringRepresenter;

public class SlidingPanel {

    /**
     * Read from a string resource in the constructor and appended to every getBox.php request URL.
     */
    private String api_key;

    protected Activity context;
    protected SlidingUpPanelLayout mLayout;

    /**
     * Turns the box's Typ value into a string resource id for the detailed header title.
     */
    private StringRepresenter representer;
    /**
     * Created on the first expand or anchor and then kept, so removeAdVertisement can always reach
     * the banner it added.
     */
    private Admob admob;
    /**
     * The box currently shown; setData compares incoming boxes against its unique id, and reset
     * sets it to null.
     */
    private Box box;


    /**
     * initializeSlidingPanel must run here because every other method reads mLayout, so the
     * activity's content view must already contain R.id.sliding_layout.
     */
    public SlidingPanel(Activity context) {
        this.api_key = context.getResources().getString(R.string.api_key);
        this.context = context;
        initializeSlidingPanel();
        representer = new StringRepresenter(context);
    }

    /**
     * true shows only the collapsed header strip; false hides the panel entirely.
     */
    public void visible(Boolean visible) {

        if (visible) {
            this.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            this.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

    }

    public void expand() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
    public void anchor() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }


    public void collapse() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void setTitle(String title) {
        TextView tx = (TextView) mLayout.findViewById(R.id.detail_header_name);
        tx.setText(title);
    }

    /**
     * Takes a string resource id, so TextView resolves it to text instead of showing the number.
     */
    public void setTitle(Integer title) {
        TextView tx = (TextView) mLayout.findViewById(R.id.detail_header_name);
        tx.setText(title);
    }

    /**
     * Both the collapsed and the extended header get the same slider icon, so they match when
     * replaceHeader swaps them.
     */
    public void setIcon(Typ typ) {
        IconGenerator ig = new IconGenerator(typ, context.getApplicationContext());

        ImageView ic = (ImageView) mLayout.findViewById(R.id.sliding_header_icon);
        ImageView ic2 = (ImageView) mLayout.findViewById(R.id.sliding_header_extended_icon);


        ic.setImageResource(ig.getCustomSliderIcon());
        ic2.setImageResource(ig.getCustomSliderIcon());
    }

    protected void initializeSlidingPanel() {

        mLayout = (SlidingUpPanelLayout) context.findViewById(R.id.sliding_layout);

        // The ad's lifetime follows the panel state: a banner is added on expanded or anchored and
        // removed on collapsed or hidden.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("ContentValues", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                addAdvertisement();
            }

            @Override
            public void onPanelCollapsed(View panel) {

                removeAdVertisement();

            }

            @Override
            public void onPanelAnchored(View panel) {
                addAdvertisement();
            }

            @Override
            public void onPanelHidden(View view) {
                removeAdVertisement();
            }
        });

    }

    private void addAdvertisement() {
        if (admob == null) {
            admob = new Admob();
        }
        admob.AddWerbung((LinearLayout) mLayout.findViewById(R.id.detail_advert), context, false);
    }

    private void removeAdVertisement() {
        if (admob != null) admob.removeBanner();
    }


    /**
     * The header is set first, so the type shows at once; then the request starts and any banner
     * left from the previous box is removed. Detail rows and the spinner are not touched here;
     * reset is what puts them back into the loading state.
     */
    public void setBox(Box box, Typ typ,Integer title) {
        this.box = box;

        setTitle(title);
        setIcon(typ);
        setColor(typ);
        getBox(box);
        removeAdVertisement();
    }


    private void setColor(Typ typ){
        IconGenerator ig = new IconGenerator(typ, context.getApplicationContext());

        RelativeLayout headerLayout = (RelativeLayout) mLayout.findViewById(R.id.detail_header);
        RelativeLayout headerLayout_extended = (RelativeLayout) mLayout.findViewById(R.id.detail_header_extended);

        headerLayout.setBackgroundResource(ig.getSliderColorResource());
        headerLayout_extended.setBackgroundResource(ig.getSliderColorResource());

    }


    /**
     * Builds a relative URL from the api key and the box's unique id, and passes it with a fresh
     * Anfrage whose error field starts at HTTP_OK and the target class AnfrageBoxCollection.
     */
    private void getBox(Box box){
        String url;
        Anfrage anfrage = new Anfrage();
        anfrage.setFehler(HttpURLConnection.HTTP_OK);
        url = "getBox.php?apikey=" + this.api_key + "&uid=" + box.getUniqueId();

        // From Honeycomb on, plain execute() runs AsyncTasks one after another on a single thread,
        // so THREAD_POOL_EXECUTOR lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new NetzwerkAsync(context, url, WSTyp.BOX, AnfrageBoxCollection.class, anfrage, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new NetzwerkAsync(context, url, WSTyp.BOX, AnfrageBoxCollection.class, anfrage, 0).execute();
        }
    }

    /**
     * Applies data only when the incoming box is non-null and has the same unique id as the one
     * given to setBox, so a response for an earlier selection is ignored. Only the data is copied
     * into the stored box, which keeps its type and coordinates.
     */
    public void setData(Box box) {
        if (box != null)

        if (this.box.getUniqueId().equals(box.getUniqueId())) {
            this.box.setData(box.getData());
            setAddress();
            setKeyValue();
            displayProgressbar(false);
            replaceHeader(true);

        }
    }

    /**
     * Looked up on the activity, not on mLayout; reset turns it on and setData turns it off.
     */
    private void displayProgressbar(boolean display) {
        ProgressBar spinner = (ProgressBar) context.findViewById(R.id.detail_progressbar);
        if (display)
            spinner.setVisibility(View.VISIBLE);
        else
            spinner.setVisibility(View.GONE);
    }

    /**
     * The view is shown only when a display name exists; otherwise it stays GONE, as removeAddress
     * left it.
     */
    private void setAddress() {
        TextView adr = (TextView) context.findViewById(R.id.detail_address);
        if (box.getData() != null && box.getData().getDisplayname() != null) {
            adr.setVisibility(View.VISIBLE);
            adr.setText(String.valueOf(box.getData().getDisplayname()));
        }
    }

    /**
     * Fills ll_tagvalue in this order: the curated features block if any, then the raw tag list,
     * then the explanation, which is added only when the features block was. Views are appended,
     * so a second call without reset doubles the rows.
     */
    private void setKeyValue() {
        LinearLayout keyValue = (LinearLayout) context.findViewById(R.id.ll_tagvalue);

        if (box.hasExtradata()) {
            ViewGroup workedupLayout = setKeyValueWorkedUp();
            if (workedupLayout != null) keyValue.addView(workedupLayout);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.slider_details_osmdata_layout, null);  //-> alle osm daten
            LinearLayout keyValTV = (LinearLayout) rl.findViewById(R.id.ll_osmdata_tagvalue);

            // i counts rows so that only the first one uses the layout without a separator.
            int i = 0;
            for (Item item : box.getData().getItems()) {
                keyValTV.addView(getKeyValueView(item, i++));
            }


            keyValue.addView(rl);

            if (workedupLayout != null) {
                RelativeLayout rl2 =(RelativeLayout)inflater.inflate(R.layout.slider_details_features_explanation, null);
                 keyValue.addView(rl2);
            }

        }
    }

    /**
     * Returns null when no item maps to a feature, so setKeyValue skips both this block and its
     * explanation.
     */
    private ViewGroup setKeyValueWorkedUp() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.slider_details_features_layout, null);
        LinearLayout keyValTV = (LinearLayout) rl.findViewById(R.id.ll_features_tagvalue);

        ArrayList<View> viewArray = getKeyValueWorkedUpView(box.getData().getItems());

        for (View v : viewArray) {
            keyValTV.addView(v);
        }

        if (viewArray.size() == 0)
            return null;

        return rl;

    }

    private void removeKeyValue() {
        ((LinearLayout) context.findViewById(R.id.ll_tagvalue)).removeAllViews();
    }

    /**
     * Makes two passes over the items: first checkbox rows for selector keys, then key/value rows
     * for text keys. All checkboxes therefore come first, whatever the item order; for example,
     * items [text key, selector key] give a checkbox row followed by a text row.
     */
    private ArrayList<View> getKeyValueWorkedUpView(ArrayList<Item> items) {

        ArrayList<View> viewArray = new ArrayList<>();


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        OsmKeyMapper osmMap = new OsmKeyMapper();
        for (Item item : items) {

            if (osmMap.keyIsSelector(item.getKey())) {

                Boolean istActiv = osmMap.getValueState(item.getValue());
                // A null state means the value is not recognised as on or off, so that selector
                // item gets no row.
                if (istActiv != null) {
                    View v = inflater.inflate(R.layout.slider_details_features_item_selector, null);
                    ((TextView) v.findViewById(R.id.detail_features_name)).setText(osmMap.selectorName(item.getKey()));
                    ((CheckBox) v.findViewById(R.id.slider_checkbox)).setChecked(istActiv);
                    viewArray.add(v);

                }
            }
        }

        int i = 0;
        for (Item item : items) {
            if (osmMap.keyIsText(item.getKey())) {
                Integer keystringInt = osmMap.getTextName(item.getKey());
                Integer valueStringInt = osmMap.getValueTranslation(item.getValue());

                View v;
                // The first text row gets the separator layout only when checkbox rows come before
                // it, which divides the two groups.
                if (i == 0 && viewArray.size() > 0)
                    v = inflater.inflate(R.layout.slider_details_features_row_keyvalue_seperator, null);
                else
                    v = inflater.inflate(R.layout.slider_details_features_row_keyvalue, null);

                ((TextView) v.findViewById(R.id.key)).setText(keystringInt);
                // Untranslated values are shown as they are, with semicolons turned into commas
                // and the first letter after each whitespace capitalised; for example, "cash;
                // card" becomes "Cash, Card".
                if (valueStringInt != null)
                    ((TextView) v.findViewById(R.id.value)).setText(valueStringInt);
                else
                    ((TextView) v.findViewById(R.id.value)).setText(WordUtils.capitalize(item.getValue().replaceAll(";", ",")));

                viewArray.add(v);
                i++;
            }

        }

        return viewArray;
    }

    /**
     * Unlike the features list, every row after the first here uses the separator layout, and keys
     * and values are shown untranslated.
     */
    private View getKeyValueView(Item item, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v;
        if (i == 0) {
            v = inflater.inflate(R.layout.slider_details_row_keyvalue, null);
        } else {
            v = inflater.inflate(R.layout.slider_details_row_keyvalue_seperator, null);
        }
        ((TextView) v.findViewById(R.id.key)).setText(String.valueOf(item.getKey()));
        ((TextView) v.findViewById(R.id.value)).setText(String.valueOf(item.getValue()));
        return v;
    }

    private View getAddressView(Extradata data) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.slider_details_row_address, null);
        ((TextView) v.findViewById(R.id.displayname_tv)).setText(String.valueOf(data.getDisplayname()));
        return v;
    }

    /**
     * Both headers stay in the layout; INVISIBLE instead of GONE keeps their space while one
     * replaces the other. The detailed header shows the type name and the detail name, falling
     * back to slider_noinfo.
     */
    private void replaceHeader(Boolean replace) {

        RelativeLayout rl = (RelativeLayout) context.findViewById(R.id.detail_header);
        RelativeLayout rl2 = (RelativeLayout) context.findViewById(R.id.detail_header_detailed);

        // When the box has no data, the plain header is shown even if replace is true.
        if (replace && box.getData() != null) {

            String operator = box.getData().getDetailName();
            if (operator == null) operator = context.getResources().getString(R.string.slider_noinfo);
            ((TextView) rl2.findViewById(R.id.detail_header_name)).setText(representer.getTypStringInt(box.getTyp().getTyp()));
            ((TextView) rl2.findViewById(R.id.detail_header_operator)).setText(operator);

            rl.setVisibility(View.INVISIBLE);
            rl2.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Puts the panel into the loading state: plain header, no rows, spinner visible, address
     * hidden and no stored box.
     */
    public void reset(){
        replaceHeader(false);
        removeKeyValue();
        displayProgressbar(true);
        removeAddress();
        this.box = null;
    }

    private void removeAddress(){
        TextView adr = (TextView) context.findViewById(R.id.detail_address);
        adr.setVisibility(View.GONE);
    }

    /**
     * Expanded or anchored panels collapse and consume the back press, a hidden panel lets the
     * activity handle it, and any other state (collapsed or dragging) hides the panel and consumes
     * it.
     */
    public Boolean slidingPanelConsumBack() {
        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            collapse();
            return true;
        } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            collapse();
            return true;
        } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            return false;
        } else {
            visible(false);
            return true;
        }
    }

    /**
     * Builds a google.navigation URI from the stored box's latitude and longitude and hands it to
     * whichever app handles ACTION_VIEW for it.
     */
    public void startNavigationIntent() {
        System.out.println("google.navigation:q=" + box.getLat() + "," + box.getLon());
        context.startActivity(
                new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + box.getLat() + "," + box.getLon()))
        );
    }

}
