/*
 * Sets up the left navigation drawer inside MainActivity's layout, so it must be built after the
 * activity has set main_layout. It opens or closes the drawer as requested, then adds a footer
 * with three entries before attaching the list adapter. Two footer entries push the about or
 * add-box screen over the map, and the third opens a Facebook profile. A drawer listener hides the
 * sliding panel while the drawer moves and calls the activity's openDrawer when it opens. On close
 * it redraws the map with the adapter's selected types and requests boxes again for the last
 * bounds.
 */
package lorlavo.vending;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import lorlavo.vending.drawer.NavigationListAdapter;
import lorlavo.vending.fragment.about.AboutFragment;
import lorlavo.vending.fragment.addbox.AddBoxFragment;
import lorlavo.vending.map.MapBaseFragment;

public class NavigationDrawer {

    private NavigationListAdapter adapter;
    private MainActivity context;
    private MapBaseFragment fragment;
    private FragmentManager fragmentManager;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private View footer;

    public NavigationDrawer(MainActivity context, MapBaseFragment fragment, Boolean open) {
        this.context = context;
        this.fragment = fragment;

        // Views are looked up from the activity here, so the activity's content must already be
        // set.
        configureDrawer(open);
    }

    private void configureDrawer(Boolean open){
        mDrawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) context.findViewById(R.id.left_drawer);

        showDrawer(open);

        //Footer, add footer before adapter
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.drawer_footer, null);
        setFooterClickListener();
        // Older ListView implementations reject addFooterView once an adapter is set, which is why
        // the footer comes first.
        mDrawerList.addFooterView(footer);

        //Adapter
        adapter = new NavigationListAdapter( this.context, mDrawerList );
        mDrawerList.setAdapter(adapter);

        //DrawerListener
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Called for every slide step, so the panel stays hidden for the whole drag.
                context.slidingPanel.visible(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                context.openDrawer(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The types chosen in the list are applied first, then the null argument makes the
                // activity request boxes for the bounds it stored last.
                fragment.refreshMap(adapter.getTypes());
                context.getNewBoxCollection(null);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        TextView textView = (TextView) context.findViewById(R.id.main_layout_drawer_button_continue);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue button closes every drawer, which then triggers the close handler
                // above.
                mDrawerLayout.closeDrawers();
            }
        });
    }

    private void setFooterClickListener(){
        RelativeLayout category1 = (RelativeLayout) footer.findViewById(R.id.drawer_footer_category1);
        RelativeLayout category2 = (RelativeLayout) footer.findViewById(R.id.drawer_footer_category2);
        RelativeLayout category3 = (RelativeLayout) footer.findViewById(R.id.drawer_footer_category3);

        category2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Change to Fragment About.");
                // The fragment manager is fetched on first use and shared by both fragment
                // entries.
                if(fragmentManager==null){
                    fragmentManager = context.getSupportFragmentManager();
                }
                AboutFragment aboutFragment = new AboutFragment();
                // Added rather than replaced, so the map stays underneath and back pops the about
                // screen off the back stack.
                fragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, aboutFragment)
                        .addToBackStack(null)
                        .commit();
                showDrawer(false);
            }
        });
        category1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Change to Fragment Add Box.");
                if(fragmentManager==null){
                    fragmentManager = context.getSupportFragmentManager();
                }
                AddBoxFragment addBoxFragment = new AddBoxFragment();
                // Added over the map and put on the back stack in the same way as the about
                // screen, and the drawer is then closed.
                fragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, addBoxFragment)
                        .addToBackStack(null)
                        .commit();
                showDrawer(false);
            }
        });
        category3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Call Facebook.");
                String facebookId =  context.getResources().getString(R.string.drawer_facebook_id);

                try {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    //Facebook Appp found
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+facebookId));
                    context.startActivity(facebookIntent);

                }
                catch (Exception e) {
                    //Facebook not found
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+facebookId));
                    context.startActivity(facebookIntent);
                }
            }
        });
    }

    /**
     * The Boolean is unboxed, so null throws; true opens the start-side drawer and false closes
     * it.
     */
    public void showDrawer(Boolean open){
        if(open){
            mDrawerLayout.openDrawer(Gravity.START);
        }else{
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }
}
