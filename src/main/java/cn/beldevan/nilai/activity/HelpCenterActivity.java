/*
 * Shows the help-center list. On create it shows a loading state and asks HelpCenterPresenter to
 * load the list. setHelps is the public entry that takes a loaded list: it refills the shared
 * helps list the adapter was built on and switches the status layout to empty or content. Tapping
 * an entry either opens a web page or, for phone entries, shows a dialog with two call buttons
 * that each open the dialer, and the toolbar's back button finishes the activity.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.HelpCenterAdapter;
import cn.beldevan.nilai.data.Help;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.HelpCenterPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity {

    private ActionToolBar toolBar;

    private List<Help> helps;
    private HelpCenterAdapter adapter;
    private HelpCenterPresenter presenter;
    private StatusLayout statusLayout;

    /**
     * initViews runs before loadData so the list, adapter and status layout already exist when
     * results arrive through setHelps.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        presenter = new HelpCenterPresenter(this);
        initViews();
        loadData();
        setBackListener();
    }

    /**
     * Refills the list in place instead of replacing it, because the adapter holds the same list
     * object given to it in initViews. A null or empty input leaves the list empty and shows the
     * empty state, and the selected position then becomes -1.
     */
    public void setHelps(List<Help> helps) {
        this.helps.clear();
        if (helps == null || helps.isEmpty()) {
            statusLayout.showEmpty();
        }
        else
        {
            this.helps.addAll(helps);
            statusLayout.showContent();
        }
        // The index is searched in the incoming list, which after addAll has the same order as
        // this.helps. For example, an entry with currentSelected 1 at index 2 selects adapter row
        // 2.
        adapter.setSelectedPosition(findSelectedIndex(helps));
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_bar);

        RecyclerView recyclerView = (RecyclerView) ViewFinder.find(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This list instance is owned by the activity and shared with the adapter, and setHelps
        // only mutates it.
        helps = new ArrayList<>();
        adapter = new HelpCenterAdapter(this, helps);
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        statusLayout = (StatusLayout) ViewFinder.find(this, R.id.layout_status);
        // The loading state stays until setHelps chooses either empty or content.
        statusLayout.showLoading();
    }

    private void loadData() {
        presenter.loadHelpList();
    }

    private void setBackListener() {
        // NoDoubleClickListener filters out quick repeated taps. Only a click whose view id is
        // btn_back finishes the activity, and other toolbar clicks are ignored.
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onDebouncedClick(View view) {
                if (view.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
    }

    /**
     * This is a field initializer, so the listener already exists when initViews hands it to the
     * adapter.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Object> args = new ArrayList<>();
            args.add(parent);
            args.add(view);
            args.add(position);
            args.add(id);
            // Passes the click arguments to MobileDispatcher before the item is handled.
            MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/HelpCenterActivity$2", "onItemClick",
                    "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
            Help help = adapter.getItem(position);
            if (help != null) {
                // Type 1 opens help.url in WebViewActivity with the help-center flag set, and type
                // 2 shows the call dialog. Any other type, or a null item, does nothing.
                if (help.type == 1) {
                    Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                    intent.putExtra("webUrl", help.url);
                    intent.putExtra("extra_help_cneter_info", true);
                    startActivity(intent);
                }
                else if (help.type == 2)
                {
                    showCallDialog(help);
                }
            }

        }
    };

    private void showCallDialog(Help help) {
        // helpList holds a JSON array of Help objects, and a null or empty string shows no dialog.
        if (!TextUtils.isEmpty(help.helpList)) {
            final List<Help> phones = JSON.parseArray(help.helpList, Help.class);

            LinearLayout l = (LinearLayout) LayoutInflater.from(this). inflate(R.layout.dialog_help_center_call, null);
            final Dialog dialog = new Dialog(this, R.style.DialogTheme);
            dialog.setContentView(l);
            dialog.setCancelable(true);
            dialog.show();

            l.findViewById(R.id.btn_domestic_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> args = new ArrayList<>();
                    args.add(v);
                    MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/HelpCenterActivity$3",
                            "onClick", "onClick(Landroid/view/View;)V");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The first parsed entry's phone backs the domestic button and the second
                    // entry's phone backs the foreign button. For example, phone "123" becomes the
                    // URI tel:123. ACTION_DIAL opens the dialer with the number filled in, and the
                    // dialog is dismissed afterwards.
                    Uri data = Uri.parse("tel:" + phones.get(0).phone);
                    intent.setData(data);
                    startActivity(intent);

                    dialog.dismiss();
                }
            });
            l.findViewById(R.id.btn_foreign_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> args = new ArrayList<>();
                    args.add(v);
                    MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/HelpCenterActivity$4",
                            "onClick", "onClick(Landroid/view/View;)V");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phones.get(1).phone);
                    intent.setData(data);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Does a linear scan and returns the index of the first Help whose currentSelected is 1. It
     * returns -1 for a null list or when nothing matches, and when several entries are marked the
     * earliest one wins.
     */
    private int findSelectedIndex(List<Help> helps) {
        if (helps == null) {
            return -1;
        }
        int i, len = helps.size();
        for (i = 0; i < len; ++i) {
            Help h = helps.get(i);
            if (h.currentSelected == 1) {
                return i;
            }
        }
        return -1;
    }

}
