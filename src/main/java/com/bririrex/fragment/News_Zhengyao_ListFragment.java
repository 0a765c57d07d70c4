/*
 * Shows a paged list of Listitem rows in a ListFragment. The rows come from a remote JSON list
 * endpoint, or from a local favourites table when the part type starts with
 * "AbsFavoritesActivity". getDataFromNet always routes through list_Fromnet, which picks the
 * source. getJsonString parses the response, refreshes the listitemhead and listitemarticle cache
 * tables, and returns a Data holding the rows plus an optional head item. onfindView must run
 * before getListHeadview, because it computes the headparam used for the banner image; rows open
 * Zhengyao_ArticlerActivity, and favourites can be deleted with a long press.
 */
package com.bririrex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DataSource;
import com.palmtrends.dao.JsonDao;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.palmtrends.fragment.ListFragment;
import com.bririrex.R;
import com.bririrex.ui.Zhengyao_ArticlerActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class News_Zhengyao_ListFragment extends ListFragment<Listitem> {
    /**
     * Bundle key under which parttype survives fragment recreation; onSaveInstanceState writes it
     * and onCreateView reads it back.
     */
    private static final String KEY_CONTENT = "News_Zhengyao_ListFragment";
    ColorStateList csl_n, csl_r;
    FrameLayout.LayoutParams headparam;
    Drawable defaultimage;
    View listhead;

    /**
     * Base of the remote list URL; list_Fromnet appends the part type after sd= and then the
     * offset and count parameters.
     */
    String zy_url = "http://cms.example/api_v2.php?action=zhengyaolist&sd=";

    /**
     * Factory that hands the part type to the base class's init before the fragment is attached.
     */
    public static ListFragment<Listitem> newInstance(String type) {

        News_Zhengyao_ListFragment tf = new News_Zhengyao_ListFragment();
        tf.init(type);
        return tf;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup containers,
                             Bundle savedInstanceState) {
        // parttype is taken from the saved bundle only while it is still null, as when the system
        // recreates the fragment without newInstance; a value already set through init wins.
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
        Resources resource = getResources();
        csl_r = resource.getColorStateList(R.color.list_item_title_r);
        csl_n = resource.getColorStateList(R.color.list_item_title_n);
        // Favourites mode: a long press asks for confirmation and then deletes the row.
        if (parttype.startsWith("AbsFavoritesActivity")) {
            listview.setLongClickable(true);
            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(
                        AdapterView<?> parent,
                        View itemView,
                        final int position, long id) {
                    final Listitem li = (Listitem) parent.getItemAtPosition(position);
                    new AlertDialog.Builder(main_view.getContext())
                            .setMessage("您确认要删除本条记录吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Adapter positions count header views, so the header
                                            // count is subtracted to index datas; with one header,
                                            // position 3 removes datas[2]. The row leaves the
                                            // screen before the database delete runs.
                                            list_adapter.datas.remove(position - listview.getHeaderViewsCount());
                                            list_adapter.notifyDataSetChanged();
                                            // Deletes the row's nid from the listitemzhengyao
                                            // favourites table.
                                            DBHelper.getDBHelper().delete_fav("listitemzhengyao", "nid=?", new String[]{li.nid});
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    return true;
                }
            });
            setSecond(false);
        }
        // Banner height keeps a 480:210 ratio to the stored screen width; multiplying before the
        // integer division keeps precision, e.g. width 720 gives 720*210/480 = 315.
        int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
        headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);

        // Second-level tabs and their scrolling are turned off for every part type, not only
        // favourites, and both flags are set before the base class's onfindView runs.
        setSecond(false);
        setsecond_Canscroll(false);
        super.onfindView(view);
    }


    /**
     * Builds one tab view per part, labelled with its part_name.
     */
    public View addSecondViewItem(part p, int position) {
        TextView v = (TextView) LayoutInflater.from(
                main_view.getContext()).inflate(R.layout.second_text, null);
        v.setText(p.part_name);
        return v;
    }

    /**
     * Marks the newly selected tab red and returns the previous one to black; if the current view
     * is not a TextView nothing changes.
     */
    public void onSecondChange(View current, View oldview, View move) {
        if (current instanceof TextView) {
            if (oldview != null) {
                ((TextView) oldview).setTextColor(getResources().getColor(
                        R.color.black));
            }
            ((TextView) current).setTextColor(getResources().getColor(
                    R.color.red));
        }
    }

    public View getListItemview(View itemView, Listitem item, int position) {
        // A row is inflated only when no recycled view is passed in; title, description, date,
        // place and image are then all rewritten so a reused row keeps no stale data.
        if (itemView == null)
            itemView = LayoutInflater.from(main_view.getContext()).inflate(
                    R.layout.listitem_zy, null);
        TextView title = (TextView) itemView.findViewById(R.id.item_title);
        TextView content = (TextView) itemView.findViewById(R.id.item_des);
        String des = item.des;
        if (des != null) {
            // The literal string "null" from the feed is shown as empty text.
            if ("null".equals(des)) {
                des = "";
            }
        }

        // u_date and author carry the csny and guoji values that getJsonString copies from each
        // list entry.
        TextView date = (TextView) itemView.findViewById(R.id.item_date);
        date.setText(item.u_date);

        TextView where = (TextView) itemView.findViewById(R.id.item_where);
        where.setText(item.author);

        content.setText(des);
        title.setText(item.title);
        String icon = item.icon;
        ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
        // Resets the image to defaultimage first, so a recycled row's earlier picture does not
        // stay while the new one loads or when there is no icon.
        iv.setImageDrawable(defaultimage);
        // Only icon paths longer than 10 characters after trimming are fetched, prefixed with
        // Urls.main; empty or short values keep the default image.
        if (icon != null && icon.trim().length() > 10) {
            ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
        }

        return itemView;
    }

    @Override
    public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
        // The Url argument is ignored and the request always goes to zy_url; when param is set,
        // its getJsonInfo(null) runs before the fetch.
        if (param != null)
            param.getJsonInfo(null);
        return list_Fromnet(zy_url, oldtype, page, count, isfirst, parttype);
    }


    public static Data list_Fromnet(String listUrl, String oldtype, int page, int length, boolean isfirstload, String part_type) throws Exception {
        Data data;
        // Favourites mode reads one page from the local table named by oldtype with the prefix
        // removed, e.g. AbsFavoritesActivitylistitemarticle reads listitemarticle.
        if (oldtype.startsWith("AbsFavoritesActivity")) {
            DBHelper db = DBHelper.getDBHelper();
            ArrayList al = db.select(oldtype.replace("AbsFavoritesActivity", ""), Listitem.class, null, page, length);
            data = new Data();
            data.list = al;
        } else {
            // Remote mode pages by item offset: page 2 with length 20 requests offset=40&count=20,
            // with oldtype appended after sd=.
            data = getJsonString(listUrl + oldtype + "&offset=" + (page * length) + "&count=" + length, oldtype, isfirstload);
        }
        return data;
    }

    public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {
        DBHelper db = DBHelper.getDBHelper();
        String strs = JsonDao.getInfo(url);
        JSONObject obj1 = new JSONObject(strs);
        // A missing list array throws and propagates to the caller, while a missing head is
        // tolerated below.
        JSONArray json = obj1.getJSONArray("list");
        Data d = new Data();
        ArrayList<Listitem> al = new ArrayList<Listitem>();
        int count = json.length();
        // Cached rows for this cid are cleared only on a first load that returned items, so an
        // empty response keeps the old cache.
        if (isfirstload && count > 0) {
            DataSource.delete("listitemhead", "cid=?", new String[]{cid});
            DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
        }
        // Any failure while reading the head is printed and skipped, leaving d.obj unset; a
        // missing icon alone still keeps the rest of the head.
        try {
            JSONObject head = obj1.getJSONObject("head");
            Listitem head1 = new Listitem();
            head1.cid = cid;
            head1.nid = head.getString("id");
            // Straight apostrophes become U+2018 left single quotes, as in the item titles and
            // descriptions below.
            head1.title = head.getString("title")
                    .replaceAll("'", "\u2018");
            head1.des = head.getString("des");
            try {
                head1.icon = head.getString("icon");
            } catch (Exception ignored) {
            }
            head1.getMark();
            head1.ishead = "true";
            d.obj = head1;
            db.insertObject(head1, "listitemhead");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < count; i++) {
            Listitem o = new Listitem();
            JSONObject obj = json.getJSONObject(i);
            o.cid = cid;
            o.nid = obj.getString("id");
            o.title = obj.getString("title")
                    .replaceAll("'", "\u2018");
            // des, csny and guoji are read only when present; icon is read last, so if it is
            // missing the exception is swallowed after the earlier fields are set, and icon stays
            // unset.
            try {
                if (obj.has("des"))
                    o.des = obj.getString("des")
                            .replaceAll("'", "\u2018").trim();
                if (obj.has("csny"))
                    o.u_date = obj.getString("csny");
                if (obj.has("guoji"))
                    o.author = obj.getString("guoji");
                o.icon = obj.getString("icon");
            } catch (Exception ignored) {
            }
            o.getMark();
            al.add(o);
        }
        d.list = al;
        // Rows are added to the listitemarticle cache on every call, including later pages.
        db.insert(al, "listitemarticle", Listitem.class);
        return d;
    }

    @Override
    public View getListHeadview(Listitem item) {
        // The header view is inflated once and reused; each call refreshes only its text, tag,
        // layout params and image.
        if (listhead == null) {
            listhead = LayoutInflater.from(
                    main_view.getContext()).inflate(R.layout.headlist,
                    null);
        }
        ImageView list_head_image = (ImageView) listhead.findViewById(
                R.id.head_image);
        TextView list_head_view = (TextView) listhead
                .findViewById(R.id.head_text);
        list_head_view.setText(
                item.title);
        list_head_image.setTag(item.icon);
        // Uses headparam from onfindView, so that method has to have run first.
        list_head_image.setLayoutParams(headparam);
        ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,
                list_head_image);
        return listhead;

    }

    @Override
    public void itemClick(Listitem item, int position) {
        // Publishes the whole adapter list together with a header-adjusted index into it, so the
        // article screen receives both the list and the tapped item; a null item opens nothing.
        ShareApplication.items = list_adapter.datas;
        Intent i = new Intent();
        if (null != item) {
            i.putExtra("current_index",
                    position - listview.getHeaderViewsCount());
            i.setClass(context, Zhengyao_ArticlerActivity.class);
            i.putExtra("item", item);
            context.startActivity(i);
        }

    }


}
