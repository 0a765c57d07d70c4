/*
 * Hosts a FavoritSecondView, a SecondScrollView whose parts are the two favourites sections,
 * inside a LinearLayout returned as the fragment's view. Each part's part_sa is the
 * "AbsFavoritesActivity" prefix followed by a table name, the same prefix the list fragments test
 * for before reading favourites from a table. The view is built once per fragment instance and
 * moved into a fresh container each time onCreateView runs again.
 */
package com.bririrex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.palmtrends.entity.part;
import com.palmtrends.view.SecondScrollView;
import com.bririrex.R;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment {
    String parttype;
    private static final String KEY_CONTENT = "PartFragment:parttype";
    FavoritSecondView main_view;
    LinearLayout containers;

    public static PartFragment newInstance(String type) {

        PartFragment tf = new PartFragment();
        tf.init(type);
        return tf;

    }

    /**
     * Sets the part type directly; newInstance calls it before the fragment is shown.
     */
    public void init(String type) {
        parttype = type;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup view,
                             Bundle savedInstanceState) {
        if (parttype == null && savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            parttype = savedInstanceState.getString(KEY_CONTENT);
        }

        // main_view outlives view recreation. The old container is emptied first because a View
        // can have only one parent, and adding main_view to the new container while it is still
        // attached would throw.
        if (main_view == null) {
            main_view = new FavoritSecondView(getActivity());
            containers = new LinearLayout(getActivity());
            containers.addView(main_view);
        } else {
            if (containers != null)
                containers.removeAllViews();
            containers = new LinearLayout(getActivity());
            containers.addView(main_view);

        }

        return containers;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, parttype);
    }

    public class FavoritSecondView extends SecondScrollView {

        public FavoritSecondView(Context context) {
            super(context);
        }

        @Override
        public void setHeaderView(int layout) {
            // Inflates the layout with this view as parent, attaching it, and sets the title text
            // from setting_collect_title.
            View h = LayoutInflater.from(this.getContext()).inflate(layout,
                    this);
            ImageView back = (ImageView) h.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            ((TextView) h.findViewById(R.id.head_ttile)).setText(R.string.setting_collect_title);
        }

        @Override
        public List<part> getParts() {
            // A new list is built on each call, with article favourites first and picture
            // favourites second.
            List<part> parts = new ArrayList<part>();
            part p = new part();
            p.part_name = "文章收藏";
            p.part_sa = "AbsFavoritesActivitylistitemarticle";
            p.part_type = "news";
            parts.add(p);

            p = new part();
            p.part_name = "图片收藏";
            p.part_sa = "AbsFavoritesActivitylistitempic";
            p.part_type = "news";
            parts.add(p);
            return parts;
        }

    }
}
