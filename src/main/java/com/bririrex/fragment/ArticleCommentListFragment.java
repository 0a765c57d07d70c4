package com.bririrex.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.palmtrends.entity.Listitem;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;

/**
 * Shows comment rows (title, description, time) with no header view. Item clicks do nothing.
 */
public class TestCommentListFragment extends ListFragment<Listitem> {
    private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
    Drawable defaultimage;
    View listhead;

    public static ListFragment<Listitem> newInstance(String type) {

        TestCommentListFragment tf = new TestCommentListFragment();
        tf.init(type);
        return tf;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup containers,
                             Bundle savedInstanceState) {
        if (parttype == null && savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            parttype = savedInstanceState.getString(KEY_CONTENT);
        }
        return super.onCreateView(inflater, containers, savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, parttype);
    }

    public void onfindView(View view) {
        getResources();

        // The secondary tab bar is turned off before super.onfindView runs.
        setSecond(false);
        super.onfindView(view);
    }

    public View getListItemview(View itemView, Listitem item, int position) {
        if (itemView == null)
            itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.article_comment_items, null);
        TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
        TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
        TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
        String des = item.des;
        if (des != null) {
            // A literal "null" description from the data is shown as empty.
            if ("null".equals(des)) {
                des = "";
            }
        }
        content.setText(des);
        title.setText(item.title);
        time.setText(item.u_date);

        return itemView;
    }

    @Override
    public View getListHeadview(Listitem item) {
        // No header view is supplied for this list.
        return null;
    }

    @Override
    public void itemClick(Listitem item, int position) {
    }

}
