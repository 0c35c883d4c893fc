package lorlavo.vending.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.MainActivity;
import lorlavo.vending.R;
import lorlavo.vending.map.google.IconGenerator;
import lorlavo.vending.support.StringRepresenter;

/**
 * The drawer's list of box types: icon, name and a check box that a tap on the row toggles. All
 * types start checked.
 */
public class NavigationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private MainActivity context;
    private ArrayList<Typ> types = new ArrayList<Typ>();
    private ArrayList<Boolean> checked = new ArrayList<Boolean>();

    public NavigationListAdapter(MainActivity context, ListView list) {
        this.context = context;
        StringRepresenter representer = new StringRepresenter(context);
        // Every type that has a name, the "other" type (-1) last.
        for (int typ = 0; typ <= 27; typ++) {
            types.add(new Typ(typ, representer.getTypName(typ)));
        }
        types.add(new Typ(Typ.OTHER, representer.getTypName(Typ.OTHER)));
        for (int i = 0; i < types.size(); i++) {
            checked.add(true);
        }
        list.setOnItemClickListener(this);
    }

    /**
     * A new list on every call, so that the maps see a changed filter.
     */
    public ArrayList<Typ> getTypes() {
        ArrayList<Typ> result = new ArrayList<Typ>();
        for (int i = 0; i < types.size(); i++) {
            if (checked.get(i)) result.add(types.get(i));
        }
        return result;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Typ getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return types.get(position).getTyp();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        Typ typ = types.get(position);
        ((ImageView) row.findViewById(R.id.drawer_item_icon)).setImageResource(new IconGenerator(typ, context).getDrawerItemResource());
        ((TextView) row.findViewById(R.id.drawer_item_name)).setText(typ.getName());
        ((CheckBox) row.findViewById(R.id.drawer_item_checkbox)).setChecked(checked.get(position));
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer rows come after the types and handle their own clicks.
        if (position < types.size()) {
            checked.set(position, !checked.get(position));
            notifyDataSetChanged();
        }
    }
}
