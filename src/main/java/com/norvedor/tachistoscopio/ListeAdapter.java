/*
 * CursorAdapter that shows each stored list as a row with a name, a description, a check icon and
 * an options icon. Taps are forwarded to the hosting activity through AdapterCallback. Each
 * listener-bearing view in a row carries the row's _id as its tag, and the listeners pass it on as
 * a string. The row matching the IdHolder id gets the selected background, and the row matching
 * the stored listaAttiva id gets the checked icon.
 */
package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListeAdapter extends CursorAdapter {
    SharedPreferences prefs ;
    final String MY_PREFERENCES = "MyPreferences" ;
    private Context mContext;
    private ListManager myListManager;
    /**
     * The activity passed to the constructor, cast to the callback; a non-null activity that does
     * not implement AdapterCallback makes the constructor throw ClassCastException.
     */
    private AdapterCallback mAdapterCallback;
    private ListView rparent;

    public static interface AdapterCallback {

        void mostralista(String id);
        void mostrapopup(String id, View v);
        void imposta(String id, ImageView v);
    }

    public ListeAdapter(Context context, Cursor cursor, Activity ac){

        // Flags 0 registers no content observer and no auto-requery, so rows change only when
        // ListManager swaps in a new cursor with changeCursor.
        super(context, cursor, 0);
        prefs = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        mContext = context;
        myListManager = new ListManager(context,ac);
        mAdapterCallback = (AdapterCallback) ac;
    }

    // The newView method is used to inflate a new view and return it, you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        rparent = (ListView) parent;
        return LayoutInflater.from(context).inflate(R.layout.row, parent, false);
    }

    // The bindView method is used to bind all data to a given view such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final TextView descrizione = (TextView) view.findViewById(R.id.descrizione);
        final TextView nomeLista = (TextView) view.findViewById(R.id.nomeLista);
        final LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.listwrapper);
        final ImageView options = (ImageView) view.findViewById(R.id.listOptions);
        final ImageView tocheck = (ImageView) view.findViewById(R.id.selectedList);
        // Extract properties from cursor
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));

        // Populate fields with extracted properties
        nomeLista.setText(name);

        wrapper.setTag(id);
        options.setTag(id);
        tocheck.setTag(id);
        descrizione.setText(description);
        // An empty IdHolder id means no list is selected, and the background is not set.
        if(!"".equals(IdHolder.getId())){
            if (Integer.parseInt(IdHolder.getId()) == id) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.selected));
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }

        // Tag and stored id are compared as strings, e.g. tag 5 becomes "5"; an absent key yields
        // null, which equalsIgnoreCase treats as no match.
        if(String.valueOf(tocheck.getTag()).equalsIgnoreCase(prefs .getString("listaAttiva",null))){
            tocheck.setImageResource(R.drawable.ic_checked);
        }
        else{
            tocheck.setImageResource(R.drawable.ic_unchecked);
        }

        wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getTag()!= null){
                    mAdapterCallback.mostralista(String.valueOf(v.getTag()));
                }
                // Rebinds all rows, so the selected background follows the newly shown list.
                notifyDataSetChanged();
            }
        });

        options.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getTag()!= null){
                    mAdapterCallback.mostrapopup(String.valueOf(v.getTag()), v);
                }
            }
        });
        tocheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view is passed along so imposta can switch this icon to checked.
                mAdapterCallback.imposta(String.valueOf(v.getTag()),(ImageView) v);

            }
        });
    }
}
