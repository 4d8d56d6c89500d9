/*
 * Shows a company's organisation chart as a nested, indented tree of views. On creation it posts
 * the stored company id to a server address read from preferences. On success, the parsed list of
 * id, parent id and name items becomes FileBean records, which TreeHelper sorts into Node trees.
 * The first node of the filtered list names the header, and showView draws its descendants
 * recursively into the content layout. Tapping a drawn name opens CompAddressBookChildActivity
 * with that node's id, and tapping the header closes the screen.
 */
package com.example.mi.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.ui.CompAddressBookChildActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CompInfoActivity extends Base
{

    /**
     * Flat records handed to TreeHelper; paint appends one per server item.
     */
    private List<FileBean> mDatas2 = new ArrayList<FileBean>();
    private List<Org_Item> list = null;
    protected List<Node> mNodes;
    protected List<Node> mAllNodes;
    private Node myNode = new Node();
    private LinearLayout contentLL;
    private LinearLayout mLLFist;

    /**
     * Shared by every row and column created in showView: full parent width, height wrapped to
     * content.
     */
    private LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Looked up before load so the success callback can reveal it. The callback runs on this
        // thread after onCreate returns, so contentLL is assigned by the time paint uses it.
        mLLFist = (LinearLayout) findViewById(R.id.activity_LL);

        load();
        contentLL = (LinearLayout) findViewById(R.id.content);
        TextView name = (TextView) findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }


    private void load()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        // The base address and company id both come from stored preferences, and the request posts
        // compid to root + Const.HRM_ORG.
        String root = Pref.getString(CompInfoActivity.this, "ROOT", null);

        String url = root + Const.HRM_ORG;

        RequestParams params = new RequestParams();

        String comp = Pref.getString(CompInfoActivity.this, "HRMCOMP", null);

        params.put("compid", comp);

        client.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String s)
            {
                // The layout stays as declared until data arrives, then it is made visible.
                mLLFist.setVisibility(View.VISIBLE);
                // The raw response goes through Parser.parse before being read as a JSON array of
                // Org_Item.
                String json = Parser.parse(s);
                list = JSON.parseArray(json, Org_Item.class);

                paint(list);

            }

            @Override
            public void onFailure(Throwable throwable, String s)
            {
            }
        });
    }

    private void paint(List<Org_Item> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            // Integer.parseInt requires id and pid to be decimal integer strings; a non-numeric
            // value throws here, before the try block.
            mDatas2.add(new FileBean(Integer.parseInt(list.get(i).id), Integer
                    .parseInt(list.get(i).pid), list.get(i).name));
        }
        try
        {
            // The first entry of the filtered list becomes the root shown in the header. With an
            // empty list, get(0) throws, and the catch below only logs it.
            mAllNodes = TreeHelper.getSortedNodes(mDatas2, 10);
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            myNode.setChildren(mNodes);
            ((TextView) findViewById(R.id.name)).setText(mNodes.get(0).getName());
            showView(mNodes.get(0), contentLL);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Recursively builds the indented tree of child nodes under the given parent layout
    private void showView(final Node mMsg, LinearLayout parent)
    {
        // A node with no children adds nothing, which ends the recursion.
        if (mMsg.getChildren().size() > 0)
        {
            LinearLayout child = new LinearLayout(this);
            child.setLayoutParams(param);
            child.setOrientation(LinearLayout.VERTICAL);
            // A 40dp blank TextView is placed before the child column, so each nesting level
            // inside the horizontal sonOfChild rows is shifted right by 40dp.
            TextView empty = new TextView(this);
            LayoutParams params = new LayoutParams(dip2px(this, 40D),
                    LayoutParams.MATCH_PARENT);
            empty.setLayoutParams(params);
            parent.addView(empty);
            parent.addView(child);
            for (int i = 0; i < mMsg.getChildren().size(); i++)
            {
                LinearLayout childUp = new LinearLayout(this);
                childUp.setLayoutParams(param);

                childUp.setOrientation(LinearLayout.HORIZONTAL);
                ImageView img = new ImageView(this);
                img.setBackgroundResource(R.drawable.shu);
                // Every child except the last gets a 2dp connector line spanning its whole row,
                // subtree included. The last child gets a fixed 35.5dp height, so the line stops
                // near its label.
                if (i != mMsg.getChildren().size() - 1)
                {
                    LayoutParams param_img = new LayoutParams(dip2px(this, 2D),
                            LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(param_img);
                } else
                {
                    LayoutParams param_img = new LayoutParams(dip2px(this, 2D),
                            dip2px(this, 35.5));
                    img.setLayoutParams(param_img);
                }
                childUp.addView(img);
                LinearLayout childLL = new LinearLayout(this);

                childLL.setLayoutParams(param);
                childLL.setOrientation(LinearLayout.VERTICAL);
                View childd = LayoutInflater.from(this).inflate(
                        R.layout.child_item, null);
                TextView name = (TextView) childd.findViewById(R.id.name);
                ImageView next = (ImageView) childd.findViewById(R.id.next);
                name.setText(mMsg.getChildren().get(i).getName());
                // Copied to a final local so each click listener captures its own child's id, not
                // the loop index.
                final int _id = mMsg.getChildren().get(i).getId();
                if (mMsg.getChildren().get(i).isLeaf())
                {
                    next.setVisibility(View.GONE);
                } else
                {
                    next.setVisibility(View.VISIBLE);
                }
                // Levels 0 to 3 each have their own background with white text. Level 4 and deeper
                // share one background with grey text, and a negative level keeps the inflated
                // defaults.
                int level = mMsg.getChildren().get(i).getLevel();
                if (level == 0)
                {
                    name.setBackgroundResource(R.drawable.comp_framework_btn_bkg01);
                    name.setTextColor(Color.WHITE);
                } else if (level == 1)
                {
                    name.setBackgroundResource(R.drawable.comp_framework_btn_bkg02);
                    name.setTextColor(Color.WHITE);
                } else if (level == 2)
                {
                    name.setBackgroundResource(R.drawable.comp_framework_btn_bkg03);
                    name.setTextColor(Color.WHITE);
                } else if (level == 3)
                {
                    name.setBackgroundResource(R.drawable.comp_framework_btn_bkg04);
                    name.setTextColor(Color.WHITE);
                } else if (level >= 4)
                {
                    name.setBackgroundResource(R.drawable.comp_framework_btn_bkg05);

                    name.setTextColor(0xff717171);
                }

                name.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CompInfoActivity.this,
                                CompAddressBookChildActivity.class);
                        intent.putExtra("id", String.valueOf(_id));
                        startActivity(intent);

                    }
                });
                // Horizontal row that the recursive call below fills with this child's spacer and
                // subtree; recursion depth equals tree depth.
                LinearLayout sonOfChild = new LinearLayout(this);
                sonOfChild.setLayoutParams(param);
                sonOfChild.setOrientation(LinearLayout.HORIZONTAL);

                childLL.addView(childd);
                childLL.addView(sonOfChild);
                childUp.addView(childLL);
                child.addView(childUp);
                showView(mMsg.getChildren().get(i), sonOfChild);
            }
        }
    }

    /**
     * Converts dp to pixels: dp times screen density, plus 0.5 so the int cast rounds to nearest.
     * For example, 40dp at density 2.0 gives 80.5, which becomes 80, and 35.5dp at 1.5 gives
     * 53.75, which becomes 53.
     */
    public static int dip2px(Context context, Double dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected String getTitleText()
    {
        return "企业通讯录";
    }

    @Override
    protected boolean needTitle()
    {
        return true;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_org;
    }

    /**
     * Filled by fastjson from JSON keys matching the public field names; paint needs id and pid to
     * hold integer strings.
     */
    public static class Org_Item
    {
        public String id;
        public String pid;
        public String name;
    }

}
