/*
 * Shows History entries as rows with a time label, an HTML body and a next button. setHistoryList
 * must be called before use, and addHistoryList appends further entries to that same list. getView
 * inflates a fresh row on every call, ignoring convertView, and asks History.getMoveHistory with
 * the adapter's mode whether to show the button.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.History;

public class HistoryListAdapter  extends BaseAdapter {

    Context context;
    ArrayList<History> historyList;
    LayoutInflater layoutInflater = null;
    /**
     * Passed unchanged to History.getMoveHistory for each row, which decides from it and the entry
     * whether the next button shows.
     */
    private int mode = 0;

    public HistoryListAdapter(Context context, int mode) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    public void setHistoryList(ArrayList<History> historyList) {
        this.historyList = historyList;
    }
    public void addHistoryList(ArrayList<History> historyList) {
        // Appends into the list set by setHistoryList, which must have been called first;
        // otherwise this.historyList is null.
        for (int i=0; i<historyList.size(); i++) {
            this.historyList.add(historyList.get(i));
        }
    }


    public History getAdapterHistory(int position) {
        return historyList.get(position);
    }
    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = layoutInflater.inflate(R.layout.listview_item_history, parent, false);

        History history = (History)getItem(position);

        ( (TextView) convertView.findViewById(R.id.time)).setText(def.getTimeText(context, history.history_time_entry));

        ((TextView) convertView.findViewById(R.id.body)).setText(history.getBodyHtml());

        // 次へボタンの表示設定
        ImageView button = (ImageView)convertView.findViewById(R.id.next_button);
        int move = History.getMoveHistory(mode, history);
        // A result of 0 hides the button with INVISIBLE, which keeps its space so the row layout
        // stays the same; any other value shows it.
        if (move == 0) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
