/*
 * Presents a job-category picker and returns the chosen name to the caller through setResult with
 * RESULT_OK and a "comp" extra, then finishes. The first grid lists entries straight from one
 * string array, and tapping one returns that entry directly. Each of the four other grids lists
 * group names; tapping one opens a dialog of that group's sub-entries, and tapping a sub-entry
 * returns it instead. The group click stores the row index in HangHao, and the dialog click
 * combines it with LieHao to index the nested arrays built in initData, so these two fields carry
 * state between the two taps. onCreate measures screenWidth before the adapters draw, since both
 * adapters size each cell to a third of it.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.util.MyGridView;

import java.util.ArrayList;

public class AddPostWorkActivity extends Base {
    /**
     * gv1 shows the direct list; gv2 to gv5 show the four group lists, tied by position to the
     * nested arrays A, B, C and D built in initData.
     */
    private MyGridView gv1, gv2, gv3, gv4, gv5;
    LinearLayout layput;
    LinearLayout ll;
    private String[] str1;
    private String[] str2;
    private String[] str3;
    private String[] str4;
    private String[] str5;
    private String[] pos;
    private String[] poy;
    String str6;
    String max;

    NewPostAdapter adapter1;
    ListAdapter adapter2;
    ListAdapter adapter3;
    ListAdapter adapter4;
    ListAdapter adapter5;
    /**
     * Screen width in pixels, set in onCreate; every cell view is sized to a third of it.
     */
    int screenWidth;
    /**
     * Scratch layout params shared by both adapters, written only while a new cell is being
     * inflated in getView.
     */
    ViewGroup.LayoutParams para;
    /**
     * Backing list for NewPostAdapter; the adapter holds this same list object, so clearing and
     * refilling it changes what gv1 shows.
     */
    ArrayList<PostItem> listi = new ArrayList<>();

    @Override
    protected String getTitleText() {
        return "请选择职位类别";
    }

    @Override
    protected int getLayout() {
        return R.layout.add_post_work_list;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gv1 = (MyGridView) findViewById(R.id.add_post_gridview1);
        gv2 = (MyGridView) findViewById(R.id.add_post_gridview2);
        gv3 = (MyGridView) findViewById(R.id.add_post_gridview3);
        gv4 = (MyGridView) findViewById(R.id.add_post_gridview4);
        gv5 = (MyGridView) findViewById(R.id.add_post_gridview5);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Measured before initData and initClick so that the adapters' getView sees the real width
        // rather than 0.
        screenWidth = dm.widthPixels;
        // initData fills listi first, then initClick clears and rebuilds it, so gv1 ends up
        // showing the items built in initClick.
        initData();
        initClick();
    }

    private void initClick() {
        str1 = getResources().getStringArray(
                R.array.add_new_post_list);
        // Clears what initData put here, so each PostItem in gv1 carries only poy, taken from the
        // same array that the click handler reads.
        listi.clear();
        for (int i = 0; i < str1.length; i++) {
            PostItem newpost = new PostItem();
            newpost.setPoy(str1[i]);
            listi.add(newpost);
        }
        adapter1 = new NewPostAdapter(listi, this);
        gv1.setAdapter(adapter1);

        gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                NewPost(position, id);
            }
        });
    }

    /**
     * Looks up the tapped gv1 entry by position in a freshly read copy of add_new_post_list, the
     * same array that built the grid, so positions line up one to one. The local pos shadows the
     * pos field. An empty entry leaves the activity open with no result set.
     */
    private void NewPost(int position1, long id1) {
        str1 = getResources().getStringArray(
                R.array.add_new_post_list);

        Intent inpso = new Intent();
        String pos = str1[position1];
        if (pos.length() != 0) {
            inpso.putExtra("comp", pos.toString());
            setResult(Activity.RESULT_OK, inpso);
            finish();
        }

    }


    private void initData() {
        String[] A1 = getResources().getStringArray(R.array.findwork01_Allpos_A_01);
        String[] A2 = getResources().getStringArray(R.array.findwork01_Allpos_A_02);
        String[] A3 = getResources().getStringArray(R.array.findwork01_Allpos_A_03);
        String[] A4 = getResources().getStringArray(R.array.findwork01_Allpos_A_04);
        String[] A5 = getResources().getStringArray(R.array.findwork01_Allpos_A_05);
        String[] A6 = getResources().getStringArray(R.array.findwork01_Allpos_A_06);
        String[] A7 = getResources().getStringArray(R.array.findwork01_Allpos_A_07);
        String[] A8 = getResources().getStringArray(R.array.findwork01_Allpos_A_08);
        String[] A9 = getResources().getStringArray(R.array.findwork01_Allpos_A_09);
        String[] A10 = getResources().getStringArray(R.array.findwork01_Allpos_A_10);
        String[] A11 = getResources().getStringArray(R.array.findwork01_Allpos_A_11);
        String[] A12 = getResources().getStringArray(R.array.findwork01_Allpos_A_12);
        String[] A13 = getResources().getStringArray(R.array.findwork01_Allpos_A_13);
        String[] A14 = getResources().getStringArray(R.array.findwork01_Allpos_A_14);
        String[] A15 = getResources().getStringArray(R.array.findwork01_Allpos_A_15);
        // The group arrays are kept in the same order as the entries of findwork01_Allpos_A, so
        // A[i] is the sub-list for the i-th name shown in gv2; the listeners below rely on this
        // order.
        String[][] A = {A1, A2, A3, A4, A5, A6, A7, A8, A9, A10, A11, A12, A13, A14, A15};

        String[] B1 = getResources().getStringArray(R.array.findwork01_Allpos_B_01);
        String[] B2 = getResources().getStringArray(R.array.findwork01_Allpos_B_02);
        String[] B3 = getResources().getStringArray(R.array.findwork01_Allpos_B_03);
        String[] B4 = getResources().getStringArray(R.array.findwork01_Allpos_B_04);
        String[] B5 = getResources().getStringArray(R.array.findwork01_Allpos_B_05);
        String[] B6 = getResources().getStringArray(R.array.findwork01_Allpos_B_06);
        String[] B7 = getResources().getStringArray(R.array.findwork01_Allpos_B_07);
        String[] B8 = getResources().getStringArray(R.array.findwork01_Allpos_B_08);
        // Eight sub-lists, indices 0 to 7, matched by position to findwork01_Allpos_B.
        String[][] B = {B1, B2, B3, B4, B5, B6, B7, B8};

        String[] C1 = getResources().getStringArray(R.array.findwork01_Allpos_C_01);
        String[] C2 = getResources().getStringArray(R.array.findwork01_Allpos_C_02);
        String[] C3 = getResources().getStringArray(R.array.findwork01_Allpos_C_03);
        String[] C4 = getResources().getStringArray(R.array.findwork01_Allpos_C_04);
        String[] C5 = getResources().getStringArray(R.array.findwork01_Allpos_C_05);
        String[] C6 = getResources().getStringArray(R.array.findwork01_Allpos_C_06);
        String[] C7 = getResources().getStringArray(R.array.findwork01_Allpos_C_07);
        String[] C8 = getResources().getStringArray(R.array.findwork01_Allpos_C_08);
        String[] C9 = getResources().getStringArray(R.array.findwork01_Allpos_C_09);
        String[] C10 = getResources().getStringArray(R.array.findwork01_Allpos_C_10);
        String[] C11 = getResources().getStringArray(R.array.findwork01_Allpos_C_11);
        String[] C12 = getResources().getStringArray(R.array.findwork01_Allpos_C_12);
        // Twelve sub-lists, matched by position to findwork01_Allpos_C.
        String[][] C = {C1, C2, C3, C4, C5, C6, C7, C8, C9, C10, C11, C12};

        String[] D1 = getResources().getStringArray(R.array.findwork01_Allpos_D_01);
        String[] D2 = getResources().getStringArray(R.array.findwork01_Allpos_D_02);
        String[] D3 = getResources().getStringArray(R.array.findwork01_Allpos_D_03);
        String[] D4 = getResources().getStringArray(R.array.findwork01_Allpos_D_04);
        String[] D5 = getResources().getStringArray(R.array.findwork01_Allpos_D_05);
        String[] D6 = getResources().getStringArray(R.array.findwork01_Allpos_D_06);
        // Six sub-lists, matched by position to findwork01_Allpos_D.
        String[][] D = {D1, D2, D3, D4, D5, D6};

        listi.clear();
        pos = getResources().getStringArray(
                R.array.add_new_post_list);
        poy = getResources().getStringArray(
                R.array.add_new_post_list);
        // pos and poy are read from the same array, so each PostItem here holds the same string in
        // both fields; initClick later clears listi and replaces these items.
        for (int i = 0; i < pos.length; i++) {
            PostItem positem = new PostItem();
            positem.pos = pos[i];
            positem.poy = poy[i];
            listi.add(positem);
        }

        str2 = getResources().getStringArray(
                R.array.findwork01_Allpos_A);
        adapter2 = new ListAdapter(str2, this);
        gv2.setAdapter(adapter2);
        gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records the row so the dialog's click can index A[HangHao][LieHao]. It has to be
                // set before Post, because the dialog reads it only when one of its items is
                // tapped.
                HangHao = position;
                Post(str2[position], A[position], A);

            }
        });

        str3 = getResources().getStringArray(R.array.findwork01_Allpos_B);
        adapter3 = new ListAdapter(str3, this);
        gv3.setAdapter(adapter3);
        gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // B holds eight arrays, so position 8 is ignored instead of indexing B past its
                // end; tapping it opens no dialog.
                if (position != 8) {
                    HangHao = position;
                    Post(str3[position], B[position], B);

                }
            }
        });

        str4 = getResources().getStringArray(R.array.findwork01_Allpos_C);
        adapter4 = new ListAdapter(str4, this);
        gv4.setAdapter(adapter4);

        gv4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HangHao = position;
                Post(str4[position], C[position], C);

            }
        });

        str5 = getResources().getStringArray(
                R.array.findwork01_Allpos_D);
        adapter5 = new ListAdapter(str5, this);
        gv5.setAdapter(adapter5);

        gv5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HangHao = position;
                Post(str5[position], D[position], D);
            }
        });

    }

    private int HangHao = 0;
    private int LieHao = 0;

    /**
     * Shows a dialog titled str that lists the sub-entries items. Callers pass A[HangHao] as items
     * and the whole nested array for that grid as A, so the final lookup A[HangHao][LieHao] yields
     * the same string as items[position]. For example, tapping row 2 and then column 5 returns
     * A[2][5].
     */
    private void Post(String str, String[] items, final String[][] A) {

        final Dialog dialog = new Dialog(AddPostWorkActivity.this,
                R.style.dialog); // 创建自定义样式dialog

        View ac;
        // Lists longer than 15 entries use a different dialog layout; a list of exactly 15 still
        // uses the smaller one.
        if (items.length > 15) {
            ac = View.inflate(this, R.layout.findwork01_dialog01, null);
        } else {
            ac = View.inflate(this, R.layout.findwork01_dialog, null);
        }

        layput = (LinearLayout) ac.findViewById(R.id.findwork01_Dialog_LL);

        TextView Txt = (TextView) ac.findViewById(R.id.findwork01_Dialog_Txt);
        Txt.setText(str);
        GridView GV = (GridView) ac.findViewById(R.id.findwork01_Dialog_GV);

        ListAdapter ad = new ListAdapter(items, this);
        GV.setAdapter(ad);

        dialog.setContentView(ac);
        dialog.show();
        // The listener is attached after show; the dialog is a local, so each call to Post creates
        // a fresh one.
        GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                LieHao = position;
                // HangHao was set by the group grid's listener before this dialog opened.
                str6 = A[HangHao][LieHao];
                // ListPost may finish the activity before the dialog is dismissed on the next
                // line.
                ListPost();
                dialog.dismiss();
            }
        });
    }


    /**
     * Adapter over a plain string array, used by gv2 to gv5 and by each dialog grid; a null array
     * reports zero items.
     */
    private class ListAdapter extends BaseAdapter {
        String[] list;
        Context context;

        ListAdapter(String[] list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list != null ? list.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A cell is inflated and sized only when no recycled view is passed in; recycled views
            // keep the width and the ViewHolder tag set on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.add_post_work_items, null);
                viewHolder = new ViewHolder();
                viewHolder.pos = (TextView) convertView
                        .findViewById(R.id.add_post_work_item);
                para = viewHolder.pos.getLayoutParams();
                // Example: a 1080-pixel-wide screen gives cells 360 pixels wide, three per row.
                para.width = screenWidth / 3;// 根据屏幕大小设置组件的宽度值
                viewHolder.pos.setLayoutParams(para);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Text color is reapplied on every bind, whether the view is new or recycled.
            viewHolder.pos.setTextColor(getResources().getColor(
                    R.color.item_title_text));
            viewHolder.pos.setText(list[position]);
            return convertView;
        }
    }

    /**
     * Adapter for gv1 over the shared listi, showing each item's poy; the count follows listi's
     * current size.
     */
    private class NewPostAdapter extends BaseAdapter {
        ArrayList<PostItem> data;
        Context mContext;

        NewPostAdapter(ArrayList<PostItem> data, Context context) {
            this.data = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostItem user = data.get(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.add_post_work_items, null);
                viewHolder = new ViewHolder();
                viewHolder.poy = (TextView) convertView
                        .findViewById(R.id.add_post_work_item);

                para = viewHolder.poy.getLayoutParams();
                para.width = screenWidth / 3;// 根据屏幕大小设置组件的宽度值
                viewHolder.poy.setLayoutParams(para);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.poy.setTextColor(getResources().getColor(
                    R.color.item_title_text));
            viewHolder.poy.setText(user.getPoy());
            return convertView;
        }
    }

    /**
     * One holder type serves both adapters: ListAdapter fills pos, NewPostAdapter fills poy, and
     * the other field stays null.
     */
    private static class ViewHolder {
        TextView pos;
        TextView poy;
    }

    /**
     * Entry in gv1's list; only poy is displayed.
     */
    public static class PostItem {
        public String pos;
        public String poy;

        public String getPoy() {
            return poy;
        }

        public void setPoy(String poy) {
            this.poy = poy;
        }
    }

    /**
     * Returns str6 trimmed as the "comp" extra with RESULT_OK and finishes. A string that is empty
     * after trimming leaves the activity open with no result. str6 must be set before this runs,
     * which the dialog listener does just before calling it.
     */
    private void ListPost() {
        Intent inpost = new Intent();
        String pso = str6.toString().trim();

        if (pso.length() != 0) {
            inpost.putExtra("comp", pso.toString());
            setResult(Activity.RESULT_OK, inpost);
            finish();
        }

    }
}
