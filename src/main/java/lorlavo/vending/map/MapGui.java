package lorlavo.vending.map;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorlavo.vending.R;

/** This class displays GUI items details and the address-bar on the map */
public class MapGui {

    /** Overall activity */
    private Activity act;

    /** The map Fragment as a parent */
    private MapBaseFragment mapFragment;

    /**
     * The search bar is hidden at construction, so the activity must already contain the search
     * bar and main_gui_layout.
     */
    public MapGui(Activity act, MapBaseFragment fragment) {
        this.act = act;
        mapFragment = fragment;
        showSearchBar(false);
    }


    public void show(Boolean show) {
        // show or hide the map GUI layout
        RelativeLayout gui_layout = (RelativeLayout) act.findViewById(R.id.main_gui_layout);
        // INVISIBLE hides the layout but keeps its space.
        if(show)
            gui_layout.setVisibility(View.VISIBLE);
        else
            gui_layout.setVisibility(View.INVISIBLE);
    }

    /** Show and initialize search bar on maps */
    public void showSearchBar(Boolean show) {
        RelativeLayout bar = (RelativeLayout) act.findViewById(R.id.map_google_search_bar);
        EditText edit = (EditText) bar.findViewById(R.id.map_search_edittext);
        // The IME label and key listener are set again on each call, replacing the earlier
        // listener rather than stacking.
        onEnterClickListener(edit);
        ImageView btn = (ImageView) act.findViewById(R.id.main_gui_layout).findViewById(R.id.map_google_search_button);
        if(show) {
            // open search bar
            bar.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

        }else {
            // close search bar
            bar.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The edit text stays attached while GONE, so its window token can still close the
            // keyboard.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * Registers an Enter Listener to our search edittext element, This method is overwriting the system keyboard because it starts the search instead of making a new line
     */
    private void onEnterClickListener(EditText edit) {

        // we can set the enter button text to something else
        edit.setImeActionLabel(act.getResources().getString(R.string.map_search_enter),KeyEvent.KEYCODE_ENTER);

        // when we set this listener the system keyboards enter listener is overwritten
        edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Acting only on ACTION_DOWN gives one search per press. Returning true consumes
                // Enter so no newline is inserted, and other keys pass through.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                        EditText edit = (EditText) act.findViewById(R.id.map_search_edittext);
                        String searchtext = edit.getText().toString();
                        mapFragment.onSearchStartButtonClick(searchtext);
                    return true;
                }
                return false;
            }
        });
    }

}
