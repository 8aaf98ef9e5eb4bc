/*
 * Supplies ListView rows for spot map columns, each an image that Picasso loads from its URL plus
 * a title. The list given to the constructor is used by reference, and setSpotMapColumnList or
 * addSpotMapColumnList change it without calling notifyDataSetChanged.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.model.SpotMapColumn;

public class SpotColumnAdapter extends BaseAdapter {
    Context context = null;
    LayoutInflater layoutInflater = null;

    ArrayList<SpotMapColumn> columnList;

    public SpotColumnAdapter(Context context, ArrayList<SpotMapColumn> columnList) {
        this.context = context;
        this.columnList = columnList;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSpotMapColumnList(ArrayList<SpotMapColumn> columnList) {
        this.columnList = columnList;
    }

    /**
     * Appends in order to the current list, which is the caller's own list object, so the caller
     * sees the new items too.
     */
    public void addSpotMapColumnList(ArrayList<SpotMapColumn> addColumnList) {
        for(int i=0;i < addColumnList.size();i++) {
            this.columnList.add(addColumnList.get(i));
        }
    }

    /**
     * Typed access to one item; a position outside the list throws IndexOutOfBoundsException.
     */
    public SpotMapColumn getAdapterSpotMapColumn(int position) {
        return (SpotMapColumn) columnList.get(position);
    }

    @Override
    public int getCount() {
        return columnList.size();
    }

    @Override
    public Object getItem(int pos) {
        return columnList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position is used as the id, so it does not follow an item when the list changes.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier item carries over.
        View view = layoutInflater.inflate(R.layout.listview_item_spot_column, parent, false);
        SpotMapColumn column = (SpotMapColumn) getItem(position);

        ImageView column_image = (ImageView) view.findViewById(R.id.column_image);
        Picasso.get().load(column.image_url).into(column_image);

        TextView title = (TextView) view.findViewById(R.id.column_title);
        title.setText(column.title);

        return view;
    }
}
