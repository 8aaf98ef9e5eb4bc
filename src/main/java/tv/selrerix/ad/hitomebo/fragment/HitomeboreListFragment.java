package tv.selrerix.ad.hitomebo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;

/**
 * The list page of HitomeboActivity. The activity fills list_view and the counts; this page only
 * shows the counts in hitomebo mode and reloads through the activity on a pull.
 */
public class HitomeboreListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hitomebore_list, container, false);
        int mode = getArguments().getInt("mode");
        view.findViewById(R.id.count_layout).setVisibility(mode == HitomeboActivity.MODE_HITOMEBO ? View.VISIBLE : View.GONE);

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((HitomeboActivity) getActivity()).onReload();
            }
        });
        return view;
    }
}
