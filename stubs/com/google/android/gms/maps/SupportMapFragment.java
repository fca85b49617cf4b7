// Stand-in for Play Services' map fragment: a plain placeholder in place of the map, and a
// stand-in map (c_2) for whoever asks for it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    /** The map, made on the first request; null until then. */
    public c_2 map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(0xFFAAD3DF);
        return placeholder;
    }

    /** Gets the map asynchronously: the callback runs later on the main thread. */
    public void a(e callback) {
        if (map == null) {
            map = new c_2();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
