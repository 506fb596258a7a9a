/*
 * Shows a single journey, fetched by id in the background, either as an editable form or as a
 * read-only preview. A loading animation inside a ViewFlipper is shown until DetailLoader posts
 * the result back to showDetail. Sample ("yang li") journeys always open in preview. Otherwise the
 * journey's canEdit flag decides, and the template extra forces edit mode. In edit mode the
 * toolbar switches the edit fragment between editing and a read-only summary with a submit button,
 * and leaving asks for confirmation.
 */
package cn.beldevan.nilai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.JourneyDetail;
import cn.beldevan.nilai.fragment.EditJourneyFragment;
import cn.beldevan.nilai.fragment.PreviewJourneyDetailsFragment;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程
 */
public class JourneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys: the journey id is required, and the others default to user null, can-demand-add
     * true, template false and sample false.
     */
    public static final String EXTRA_JOURNEY_ID = "journey_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CAN_DEMAND_ADD = "can_demand_add";
    public static final String EXTRA_TEMPLATE = "template";
    public static final String EXTRA_YANG_LI = "yang_li";

    private int journeyId;
    private String userId;
    private boolean canDemandAdd;
    private boolean template;
    private boolean yangLi;

    private DetailLoader loader;

    private ActionToolBar toolBar;

    private ViewFlipper flipper;
    private AnimationDrawable loadingAnimation;

    private EditJourneyFragment editFragment;
    private PreviewJourneyDetailsFragment detailFragment;
    private PopupWindow moreMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing id gives the default -1, and any value below 1 closes the screen before a
        // layout or loader is created.
        journeyId = intent.getIntExtra(EXTRA_JOURNEY_ID, -1);
        if (journeyId < 1) {
            finish();
            return;
        }

        userId = intent.getStringExtra(EXTRA_USER_ID);
        canDemandAdd = intent.getBooleanExtra(EXTRA_CAN_DEMAND_ADD, true);
        template = intent.getBooleanExtra(EXTRA_TEMPLATE, false);
        yangLi = intent.getBooleanExtra(EXTRA_YANG_LI, false);

        setContentView(R.layout.activity_journey);

        loader = new DetailLoader(this);

        toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setOnClickListener(this);

        flipper = ViewFinder.find(this, R.id.flipper);
        ImageView loadingImage = ViewFinder.find(this, R.id.iv_loading);

        // Assumes the loading image's drawable is an AnimationDrawable; it is stopped in
        // showDetail once content is shown.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        // The sample title below is set right away, while the title for the other modes is only
        // chosen in showDetail.
        loader.loadDetail(journeyId);

        if (yangLi) {
            toolBar.setTitle(SystemInfo.getResString(R.string.activity_preview_journey_details_title_sample));
        }
    }

    @Override
    public void onClick(View v) {
        //监控上报
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/JourneyActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_right:
                // Shifts the drop-down 20dp left and 48dp up from its default spot under the right
                // button.
                moreMenu.showAsDropDown(v, -SystemInfo.dp2px(20.0F), -SystemInfo.dp2px(48.0F));
                break;

            case R.id.btn_right_text:
                // Handler for the "complete" text button. It swaps back to the menu icon, locks
                // the fragment, recalculates the price and shows submit, which undoes what the
                // menu's delete item does.
                toolBar.setRightButtonTextVisible(View.GONE);
                toolBar.setRightButtonVisible(View.VISIBLE);
                editFragment.setEditable(false);
                editFragment.updatePrice();
                editFragment.setSubmitVisible(true);
                break;
        }
    }

    /**
     * Always runs on the main thread, posted by DetailLoader, and only when the activity is still
     * reachable.
     */
    private void showDetail(JourneyDetail detail) {
        if (yangLi) {
            detailFragment = new PreviewJourneyDetailsFragment();
            detailFragment.setup(journeyId, detail, userId, canDemandAdd, yangLi);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_content, detailFragment, PreviewJourneyDetailsFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

            flipper.setDisplayedChild(1);
            loadingAnimation.stop();

        } else {
            if (template) {
                // A template is always opened for editing, whatever the server's canEdit value.
                detail.canEdit = 1;
            }
            if (detail.canEdit == 1) {
                toolBar.setTitle(SystemInfo.getResString(R.string.activity_edit_journey_title));
                toolBar.setRightButtonResource(R.drawable.ic_action_tool_bar_right_option);
                toolBar.setRightButtonText(SystemInfo.getResString(R.string.activity_edit_journey_menu_complete));
                toolBar.setRightButtonVisible(View.VISIBLE);

                // The more menu is only built in edit mode, which in this code is the only path
                // that makes the right button visible to open it.
                initMoreMenu();

                editFragment = new EditJourneyFragment();
                editFragment.setJourney(journeyId, detail, userId);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_content, editFragment, EditJourneyFragment.class.getSimpleName())
                        .commitAllowingStateLoss();

            } else {
                toolBar.setTitle(SystemInfo.getResString(R.string.activity_preview_journey_details_title));

                detailFragment = new PreviewJourneyDetailsFragment();
                detailFragment.setup(journeyId, detail, userId, canDemandAdd, yangLi);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_content, detailFragment, PreviewJourneyDetailsFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }

            // Child 1 of the flipper holds the content container, and child 0 the loading view.
            flipper.setDisplayedChild(1);
            loadingAnimation.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // editFragment is only set in edit mode, so preview screens go back directly. In edit mode
        // leaving needs confirmation; cancel just closes the dialog and confirm finishes the
        // activity.
        if (editFragment == null) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.activity_demand_edit_label_back_dialog_message)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the edit fragment; in preview mode results are not passed on.
        if (editFragment != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initMoreMenu() {
        // The menu is built in code, using the application context, and has a single delete entry.
        LinearLayout menuLayout = new LinearLayout(getApplicationContext());
        menuLayout.setBackgroundResource(R.drawable.ic_menu_bg);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        TextView deleteView = new TextView(getApplicationContext());
        deleteView.setPadding(SystemInfo.dp2px(12.0F), 0, SystemInfo.dp2px(12.0F), 0);
        deleteView.setHeight(SystemInfo.dp2px(40.0F));
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTextSize(14.0F);
        deleteView.setTextColor(0xff666666);
        deleteView.setText(SystemInfo.getResString(R.string.activity_edit_journey_menu_delete));
        menuLayout.addView(deleteView);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //监控上报
                List<Object> args = new ArrayList<>();
                args.add(view);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/JourneyActivity$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Closes the menu, then puts the screen back into editing: the "complete" text
                // replaces the icon, the fragment becomes editable and submit is hidden.
                moreMenu.dismiss();
                toolBar.setRightButtonVisible(View.GONE);
                toolBar.setRightButtonTextVisible(View.VISIBLE);
                editFragment.setEditable(true);
                editFragment.setSubmitVisible(false);
            }
        });

        moreMenu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        moreMenu.setBackgroundDrawable(new ColorDrawable(0));
        moreMenu.setFocusable(true);
        moreMenu.setTouchable(true);
        moreMenu.setOutsideTouchable(true);
    }

    /**
     * Static, so it holds no implicit reference to the activity and reaches it only through get(),
     * which the result callback checks for null.
     */
    private static final class DetailLoader extends WeakHolder<JourneyActivity> {

        private NilaiApi repository = new NilaiApi();

        private DetailLoader(JourneyActivity reference) {
            super(reference);
        }

        private void loadDetail(final int journeyId) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = repository.getJourneyDetail(journeyId);
                    // A failed response closes the screen with a message, so it can be opened again.
                    if (response.isOk()) {
                        final JourneyDetail detail = response.toObject(JourneyDetail.class);
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be gone by the time the request finishes, and
                                // in that case the detail is discarded.
                                JourneyActivity activity = DetailLoader.this.get();
                                if (activity != null) {
                                    activity.showDetail(detail);
                                }
                            }
                        });
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                JourneyActivity activity = DetailLoader.this.get();
                                if (activity != null) {
                                    ToastUtils.showShort(SystemInfo.getResString(R.string.request_error));
                                    activity.finish();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
