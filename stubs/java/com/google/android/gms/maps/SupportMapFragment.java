// Stand-in for Google Maps' SupportMapFragment: a plain view that the stand-in GoogleMap draws
// markers and info windows on, handed to each getMapAsync caller on the main thread.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        map = new GoogleMap(view);
        handler.post(this::deliver);
        return view;
    }

    /**
     * Google Maps throws when getMapAsync is called off the main thread; this stub has no such
     * check and only posts the delivery to the main looper.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        handler.post(this::deliver);
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
