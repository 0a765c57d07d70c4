/*
 * Shows the settings list built from the data table, one row per entry, through the inner adapter.
 * Each row's columns decide its logo, title, value text, arrow and padding, and what a tap does. A
 * Class target opens that activity, and the push row toggles a stored flag and PushService. The
 * row whose target is "0" deletes database rows and files under FileUtils.sdPath on a worker
 * thread. The cache size shown is summed into the shared size field by a recursive file walk, so
 * size is reset to 0 before each walk.
 */
package com.bririrex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.palmtrends.push.PushService;
import com.palmtrends.setting.FeedBack;
import com.palmtrends.setting.Version;
import com.palmtrends.weibo.WeiboGuanliActivity;
import com.bririrex.R;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

public class SettingActivity extends Fragment {

    LinearLayout container;
    /**
     * Fresh wrapper returned by each onCreateView; main_view is moved into it.
     */
    LinearLayout content;

    // logo, title, value shown, arrow, target, background, paddingTop
    Object[][] data = new Object[][]{
            new Object[]{0, "我的收藏", 0, "1", FavoritesActivity.class, R.drawable.setting_listbg_top, 0},
            new Object[]{0, "账号设置", 0, "1", WeiboGuanliActivity.class, R.drawable.setting_listbg_center, 0},
            new Object[]{1, "自定义", 1, "1", Diy_view.class, R.drawable.setting_listbg_center, 0},
            new Object[]{0, "帮助说明", 0, "1", InfoActivity.class, R.drawable.setting_listbg_below, 0},
            new Object[]{0, "意见反馈", 0, "1", FeedBack.class, R.drawable.setting_listbg_top, 14},
            new Object[]{0, "关于我们", 0, "1", Version.class, R.drawable.setting_listbg_center, 0},
            new Object[]{0, "推送通知", 1, "0", "1", R.drawable.setting_listbg_center, 0},
            new Object[]{0, "清除缓存", 2, "0", "0", R.drawable.setting_listbg_below, 0}};

    public int main_layout = R.layout.set_main_activity;
    /**
     * Set only through initListFragment.
     */
    Context context = null;
    String parttype = "setting";
    public ListView listView = null;
    public SetListAdapter adapter = null;
    /**
     * Key under which parttype is written to the saved state.
     */
    private static final String KEY_CONTENT = "SettingFragment:parttype";
    /**
     * Inflated once and kept, so the same view is reused whenever this fragment's view is created
     * again.
     */
    View main_view;

    /**
     * Byte total accumulated by getFilesInfo; it only grows during a walk, so callers reset it
     * first.
     */
    long size = 0;

    /**
     * The container argument is not used, and the layout is inflated without a parent. On later
     * calls, as when MainActivity shows the same settings instance again, removeAllViews on the
     * old wrapper detaches main_view first. A view that still has a parent cannot be added
     * elsewhere: addView throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)

    {
        if (main_view == null) {
            content = new LinearLayout(getActivity());
            main_view = inflater.inflate(R.layout.set_main_activity, null);
            content.addView(main_view);
        } else {
            content.removeAllViews();
            content = new LinearLayout(getActivity());
            content.addView(main_view);
        }
        size = 0;
        // Rebuilds the adapter on each view creation, which renders the rows and recomputes the
        // cache size.
        findview();
        return content;
    }

    public void initListFragment(Activity ac, View main_view) {
        this.context = ac;
        this.main_view = main_view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, parttype);
    }

    public void findview() {
        listView = (ListView) main_view.findViewById(R.id.set_main_ListView);
        adapter = new SetListAdapter(getActivity(), data, listView);
        listView.setAdapter(adapter);

    }

    /**
     * Matching is by string equality against column 0, so only an entry holding the drawable id as
     * a String would get its value column set from set_text; the Integer entries now in data never
     * match. notifyDataSetChanged then re-renders the rows, which walks the cache folder again.
     */
    @Override
    public void onResume() {
        size = 0;
        for (int i = 0; i < data.length; i++) {
            if (String.valueOf(R.drawable.setting_textsize_logo).equals(
                    data[i][0])) {
                data[i][2] = PerfHelper.getIntData("set_text");
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Renders and handles the rows of the data table, using datas and ac from the base adapter.
     */
    public class SetListAdapter extends
            com.palmtrends.setting.SetListAdapter {

        /**
         * Created with the adapter while the view is being built, it receives the value TextView
         * from the clear-cache thread and shows a zero size there, so the view is changed on the
         * UI thread.
         */
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                TextView textsize = (TextView) msg.obj;
                textsize.setText(FileUtils.formatFileSize(0L));
            }
        };

        public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
            super(ac, datas, lv);

        }

        /**
         * Current push state for the toggle, reloaded from push_switcher each time the push row
         * renders.
         */
        private boolean isOpen = false;

        /**
         * A new row is inflated on every call, and the recycled view v is not used. Columns 0, 2,
         * 5 and 6 go through Integer.parseInt, so they must hold numbers, or a
         * NumberFormatException is thrown.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            final Object[] li = datas[position];
            View view = LayoutInflater.from(ac).inflate(
                    R.layout.set_main_list_item, null);
            View setting_item = view.findViewById(R.id.setting_item);
            // The feedback entry has 14 here, giving a gap above the second group; the other
            // entries use 0.
            view.setPadding(0, Integer.parseInt(li[6].toString()), 0, 0);
            setting_item.setBackgroundResource(Integer.parseInt(li[5]
                    .toString()));

            ImageView set_list_item_logo = (ImageView) view
                    .findViewById(R.id.set_list_item_logo);
            // 0 hides the logo; any other value is used as a drawable id.
            if ((Integer.parseInt(li[0].toString()) == 0)) {
                set_list_item_logo.setVisibility(View.GONE);
            } else {
                set_list_item_logo.setImageResource(Integer.parseInt(li[0]
                        .toString()));
            }

            TextView title = (TextView) view
                    .findViewById(R.id.setting_tv_textsize);
            title.setText(li[1].toString());
            final TextView textsize = (TextView) view
                    .findViewById(R.id.textsize);
            // A nonzero value column shows the byte total of FileUtils.sdPath, walked anew for
            // each such row. With the current table that walk runs for the 自定义, 推送通知 and 清除缓存
            // rows. The first replaces the text with part_diy or hides it, and the push row clears
            // it, so only the cache row keeps the size.
            if ((Integer.parseInt(li[2].toString()) == 0)) {
                textsize.setVisibility(View.GONE);
            } else {
                textsize.setVisibility(View.VISIBLE);
                textsize.setBackgroundDrawable(null);
                size = 0;
                getFilesInfo(FileUtils.sdPath);
                textsize.setText(FileUtils.formatFileSize(size));

                // Logo value 1 marks the custom row: the stored part_diy is shown unless it is
                // still "自定义", in which case the value is hidden.
                if (1 == Integer.parseInt(li[0].toString())) {
                    if (PerfHelper.getStringData("part_diy").equals("自定义")) {
                        textsize.setVisibility(View.GONE);
                    } else {
                        textsize.setText(PerfHelper.getStringData("part_diy"));
                    }
                }
            }

            ImageView set_list_jiantou = (ImageView) view
                    .findViewById(R.id.set_list_jiantou);

            // The arrow shows only when column 3 is the string "1".
            if ("1".equals(li[3])) {
                set_list_jiantou.setVisibility(View.VISIBLE);
            } else {
                set_list_jiantou.setVisibility(View.GONE);
            }

            // The push row is matched by its title. Its value view becomes a toggle and the row
            // never reaches addListener. isOpen true means push is on; each tap stores the new
            // state first, then starts or stops PushService.
            if ("推送通知".equals(li[1].toString())) {
                textsize.setText("");
                isOpen = PerfHelper.getBooleanData("push_switcher");
                if (isOpen) {
                    textsize.setBackgroundResource(R.drawable.tuisong_on);
                } else {
                    textsize.setBackgroundResource(R.drawable.tuisong_off);
                }
                textsize.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isOpen) {
                            PerfHelper.setInfo("push_switcher", false);
                            textsize.setBackgroundResource(R.drawable.tuisong_off);
                            isOpen = false;
                            Utils.showToast("推送已关闭");
                            ac.stopService(new Intent(ac, PushService.class));
                        } else {
                            PerfHelper.setInfo("push_switcher", true);
                            textsize.setBackgroundResource(R.drawable.tuisong_on);
                            isOpen = true;
                            Utils.showToast("推送已打开");
                            ac.startService(new Intent(ac, PushService.class));
                        }
                    }
                });
            } else {
                // position is final, so the listener passes this row's own entry to addListener.
                setting_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addListener(v, datas[position]);
                    }
                });
            }

            return view;
        }

        /**
         * Rows whose column 0 is not an integer are ignored. A target of "0" asks before clearing
         * the cache; otherwise column 4 is cast to a Class and started with the title as the titel
         * extra. v is the row's setting_item, so the value TextView is found inside it.
         */
        @Override
        public void addListener(View v, Object[] item) {
            final TextView textsize = (TextView) v.findViewById(R.id.textsize);
            try {
                Integer.parseInt(item[0].toString());
            } catch (Exception e) {
                return;
            }
            if ("0".equals(item[4].toString())) {
                // 清除缓存提示
                new AlertDialog.Builder(ac)
                        .setMessage("是否清除缓存？")
                        .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.showProcessDialog(ac, "正在清除缓存...");
                                // Clearing runs off the UI thread, and the displayed size is
                                // updated afterwards through h rather than from this thread.
                                new Thread() {
                                    public void run() {
                                        // 谨记，清除完成后，记住把数据库里面的值删除。
                                        DBHelper db = DBHelper.getDBHelper();
                                        db.deleteall();
                                        deleteFilesInfo(FileUtils.sdPath);

                                        // 设置缓存为0
                                        Utils.dismissProcessDialog();
                                        // Resets the shared total so the next walk starts from
                                        // zero.
                                        size = 0;
                                        Utils.showToast(R.string.setting_cleanup);
                                        Message msg = new Message();
                                        msg.obj = textsize;
                                        h.sendMessage(msg);
                                    }
                                }.start();
                            }
                        }).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                Intent intent = new Intent(ac, (Class<?>) item[4]);
                intent.putExtra("titel", item[1].toString());
                ac.startActivity(intent);
            }
        }

    }

    /**
     * 删除SD卡文件
     */
    private void deleteFilesInfo(String path) {
        // Works depth first: a subdirectory is emptied by the recursive call before its own
        // delete, since File.delete fails on a non-empty directory. The starting path itself is
        // kept. A null listFiles result, as for a missing path or a plain file, deletes nothing.
        File f = new File(path);
        if (f.listFiles() != null) {
            for (File file : f.listFiles()) {
                if (file.isDirectory()) {
                    deleteFilesInfo(file.getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    /**
     * 获取文件大小
     */
    private void getFilesInfo(String path) {
        // Adds regular-file lengths at every depth to size without resetting it; for example,
        // a.txt of 100 bytes and sub/b of 50 bytes add 150. A missing or unlistable path adds
        // nothing.
        File f = new File(path);
        if (f.listFiles() != null) {
            for (File file : f.listFiles()) {
                if (file.isDirectory()) {
                    getFilesInfo(file.getAbsolutePath());
                } else {
                    size += file.length();
                }
            }
        }
    }

    /**
     * Counts non-directory entries at any depth: each directory adds its inner count and subtracts
     * the 1 its own entry contributed to flist.length. For files a and b plus folder s holding c
     * and d, this gives 3 + 2 - 1 = 4. f must be a listable directory, since a null listFiles
     * result throws NullPointerException. The local size hides the field.
     */
    public long getlist(File f) {

        long size = 0;
        File flist[] = f.listFiles();
        size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getlist(flist[i]);
                size--;
            }
        }
        return size;

    }
}
