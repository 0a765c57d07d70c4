/*
 * Shows one article's comments in a paged list with no header, and loads every page from the
 * server. The base list fragment drives the flow. It first calls getDataFromDB, which always
 * returns null, and then getDataFromNet, whose items getListItemview binds to rows. If init did
 * not set parttype, onCreateView restores it from saved state. The comment total goes to an
 * optional listener, and any resume after a pause reloads the list.
 */
package com.bririrex.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.palmtrends.dao.JsonDao;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article's comments (name, text, time) with no header view; parttype is the article's id.
 * Item clicks do nothing.
 */
public class ArticleCommentListFragment extends ListFragment<Listitem> {
    /**
     * Bundle key that keeps parttype across recreation; onCreateView reads it back only while
     * parttype is still null.
     */
    private static final String KEY_CONTENT = "ArticleCommentListFragment:parttype";
    Drawable defaultimage;
    View listhead;

    public static ArticleCommentListFragment newInstance(String type) {

        ArticleCommentListFragment tf = new ArticleCommentListFragment();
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
        // notDataCoast holds a string resource id given through setNotDataCoast; zero, the field
        // default, keeps the layout's own empty-list text.
        if (notDataCoast != 0) {
            ((TextView) view.findViewById(R.id.isnull)).setText(notDataCoast);
        }
    }

    public View getListItemview(View itemView, Listitem item, int position) {
        if (itemView == null)
            itemView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.article_comment_items, null);
        TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
        TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
        TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
        String des = item.des;
        // A null description reaches setText unchanged; only the exact text "null" is blanked.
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

    public interface OnReflashTotal {
        void onReflash(Data total);
    }

    /**
     * Gets the parsed page after every network load; while it is null the total is simply dropped.
     */
    OnReflashTotal mOnReflashTotal;
    int notDataCoast;
    /**
     * Set by onPause so that onResume can tell a return to the screen from the first resume, which
     * must not start a second load.
     */
    boolean paused;

    public void setOnReflashTotal(OnReflashTotal onReflashTotal) {
        mOnReflashTotal = onReflashTotal;
    }

    public void setNotDataCoast(int resId) {
        notDataCoast = resId;
    }

    // Comments are not cached: they always come from the server.
    @Override
    public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
        return null;
    }

    // Data.date carries the article's comment total, handed to mOnReflashTotal.
    @Override
    public Data getDataFromNet(String url, String oldtype, int page, int count,
                               boolean isfirst, String parttype) throws Exception {
        // The offset is an item index, not a page number: page 2 with count 20 asks for offset=40.
        // A body without "list", or an entry without one of the four fields, throws out to the
        // base fragment.
        JSONObject root = new JSONObject(JsonDao.getInfo(Urls.main + "/api_v2.php?action=wzpllist&id="
                + oldtype + "&offset=" + page * count + "&count=" + count));
        JSONArray list = root.getJSONArray("list");
        final Data d = new Data();
        // A missing "total" becomes "0"; the total is kept as a string.
        d.date = root.optString("total", "0");
        d.list = new ArrayList<Listitem>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Listitem li = new Listitem();
            // Every row carries the article id in cid and the comment's own id in nid.
            li.cid = oldtype;
            li.nid = o.getString("id");
            li.title = o.getString("name");
            li.des = o.getString("content");
            li.u_date = o.getString("adddate");
            d.list.add(li);
        }
        // The listener is posted to handler, so it runs on that handler's looper thread and not
        // inside this load; d is final so the Runnable can capture it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnReflashTotal != null) {
                    mOnReflashTotal.onReflash(d);
                }
            }
        });
        return d;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    // Coming back from writing a comment reloads the list and the total.
    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            // Reloads through the base initData with the same article id, so a new comment and the
            // new total appear.
            initData(parttype);
        }
    }

}
