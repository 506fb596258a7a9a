/*
 * Edits a day-by-day journey plan. setJourney stores the plan id, the detail and the user id, and
 * appends priced service entries to each day. onViewCreated then builds the views, the presenter
 * and the day adapter and fills them through refreshSummary, which reads journeyDetail, so
 * setJourney must run before the view is created. Clicks add a day, open the remark editor or the
 * demand details, or submit the plan, and results from other screens replace the remark or change
 * a day's services and places. Entries of type -100 exist only for display; they are rebuilt from
 * the airport and car prices and stripped before saving, which the presenter does in the
 * background before posting the outcome back through a weak reference.
 */
package cn.beldevan.nilai.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.AddContentActivity;
import cn.beldevan.nilai.activity.DemandDetailsActivity;
import cn.beldevan.nilai.adapter.JourneyDayAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.JourneyDetail;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.dialog.LoadingDialog;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditJourneyFragment extends BaseFragment implements
    NestedScrollView.OnScrollChangeListener, View.OnClickListener {

  private View titleLayout;
  private TextView priceText, remarkText;
  private View remarkLayout1, remarkLayout2;

  private ObjectAnimator showTitleAnimator, hideTitleAnimator;
  private LoadingDialog progressDialog;
  private JourneyDayAdapter journeyAdapter;
  private EditJourneyPresenter presenter;
  private int planId;
  private JourneyDetail journeyDetail;
  /**
   * remarkContent is the remark shown in the remark layouts and sent as the summary on every
   * submit.
   */
  private String remarkContent, userId;
  /**
   * Request codes matched in onActivityResult; REQUEST_SERVICE results carry a 1-based day number.
   */
  public static final int REQUEST_REMARK = 100, REQUEST_SERVICE = 200;
  private TextView submitButton;

  public void onClick(View v) {
    List<Object> monitorArgs = new ArrayList<>();
    monitorArgs.add(v);
    MobileDispatcher.monitorListener(monitorArgs, "cn/beldevan/nilai/fragment/EditJourneyFragment", "onClick", "onClick(Landroid/view/View;)V");
    int id = v.getId();
    // The new day's date is the last day's date plus one day, parsed and formatted as yyyy-MM-dd;
    // a day with no date, or a non-positive parse result, leaves the new day's serviceDate unset.
    if (id == R.id.btn_add_day) {
      int lastIndex = journeyAdapter.getLastIndex();
      JourneyDetail.Info info = new JourneyDetail.Info();
      JourneyDetail.Info day = journeyAdapter.getDay(lastIndex);
      if (day != null && StringUtils.isNotEmpty(day.serviceDate)) {
        long time = PriceFormatter.parseDate("yyyy-MM-dd", day.serviceDate);
        if (time > 0) {
          // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, which fits in an int before
          // being added to the long.
          time += 24 * 3600 * 1000;
          info.serviceDate = PriceFormatter.formatDate("yyyy-MM-dd", time);
        }
      }
      // An empty, non-null list, so later loops over places and the service-entry stripping run
      // without a null case.
      info.places = new ArrayList<Place>();
      journeyAdapter.addDay(info);
    } else if (id == R.id.layout_remark_1 || id == R.id.layout_remark_2) {
      Intent i = new Intent(getActivity(), AddContentActivity.class);
      i.putExtra("title",
          SystemInfo.getResString(R.string.activity_edit_journey_add_remark));
      i.putExtra("hint", SystemInfo.getResString(
          R.string.activity_edit_journey_input_day_remark));
      // Passing the current remark lets the editor open with it; the edited text returns under
      // REQUEST_REMARK.
      i.putExtra("content", remarkContent);
      startActivityForResult(i, REQUEST_REMARK);
    } else if (id == R.id.layout_title) {
      // The title opens demand details only when the plan has a positive demand id; otherwise the
      // click does nothing.
      if (journeyDetail != null && journeyDetail.demandInfo != null &&
          journeyDetail.demandInfo.demandId > 0) {
        Intent i = new Intent(getActivity(), DemandDetailsActivity.class);
        i.putExtra("demand_id", journeyDetail.demandInfo.demandId);
        i.putExtra("bottom_button", false);
        i.putExtra("user_id", userId);
        startActivity(i);
      }
    } else if (id == R.id.btn_submit) {
      // The loading dialog is created once and reused, including by the template save in
      // handleSubmitResult.
      if (progressDialog == null) {
        progressDialog = new LoadingDialog();
        progressDialog.setMessage(
            SystemInfo.getResString(R.string.activity_edit_journey_submit_message));
      }
      // Not cancelable, so the screen stays blocked until the background save reports back.
      progressDialog.setCancelable(false);
      progressDialog.show(getChildFragmentManager(), "tag");
      List<JourneyDetail.Info> days = journeyAdapter.getDays();
      // Mode 0, template flag 0 and saveTemplate false send the result to handleSubmitResult;
      // journeyDetail.demandInfo must be non-null here.
      presenter.submitJourney(planId, 0, 0, days.size(), journeyDetail.demandInfo.withWho,
          journeyDetail.demandInfo.playType, remarkContent, days, false);
    }
  }

  /**
   * Shows sumPirce to one decimal (12.34 becomes "12.3"), loads the days into the adapter as
   * editable only when canEdit is 1, and shows the second remark layout with its text when a
   * summary exists, else the empty first layout.
   */
  private void refreshSummary() {
    priceText.setText(Html.fromHtml(getResources().getString(
        R.string.activity_edit_journey_bottom_price, String.format("%.1f", journeyDetail.sumPirce))));
    journeyAdapter.setDays(journeyDetail.list, journeyDetail.canEdit == 1);
    if (StringUtils.isNotEmpty(journeyDetail.summary)) {
      remarkContent = journeyDetail.summary;
      remarkText.setText(remarkContent);
      remarkLayout1.setVisibility(View.GONE);
      remarkLayout2.setVisibility(View.VISIBLE);
    } else {
      remarkText.setText("");
      remarkLayout2.setVisibility(View.GONE);
      remarkLayout1.setVisibility(View.VISIBLE);
    }
  }

  public void setSubmitVisible(boolean show) {
    submitButton.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setEditable(boolean editable) {
    journeyAdapter.setEditing(editable);
  }

  @Override
  public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // A positive dy means the content moved up, which hides the title bar; a negative dy brings it
    // back; dy of zero changes nothing.
    int dy = scrollY - oldScrollY;
    if (dy > 0) {
      // Hiding starts only when no hide is running and the title is not already moved up, so
      // repeated scroll events do not restart the animation.
      if (!hideTitleAnimator.isRunning() && !(titleLayout.getTranslationY() < 0)) {
        hideTitleAnimator.start();
      }
    } else if (dy < 0) {
      // Showing starts only when the title is offset, so scrolling up with the bar in place does
      // nothing.
      if (!showTitleAnimator.isRunning() && titleLayout.getTranslationY() != 0) {
        showTitleAnimator.start();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results are ignored; for OK results data is read without a null check.
    if (resultCode != Activity.RESULT_OK) return;
    if (requestCode == REQUEST_REMARK) {
      remarkContent = data.getStringExtra("content");
      if (StringUtils.isNotEmpty(remarkContent)) {
        remarkText.setText(remarkContent);
        remarkLayout1.setVisibility(View.GONE);
        remarkLayout2.setVisibility(View.VISIBLE);
      } else {
        remarkText.setText("");
        remarkLayout2.setVisibility(View.GONE);
        remarkLayout1.setVisibility(View.VISIBLE);
      }
    } else if (requestCode == REQUEST_SERVICE) {
      // A result_type of 1 carries service prices; any other value carries a JSON place list under
      // "data".
      int resultType = data.getIntExtra("result_type", -1);
      int day = data.getIntExtra("day", -1);
      // Day is 1-based: getDay receives day - 1 while addPlacesToDay receives day itself; a
      // missing day (-1) or 0 is ignored.
      if (day > 0) {
        if (resultType == 1) {
          int jsprice = data.getIntExtra("js_price", 0);
          int bcprice = data.getIntExtra("bc_price", 0);
          JourneyDetail.Info info = journeyAdapter.getDay(day - 1);
          // Both services are cleared before the new prices apply, so a price of 0 removes that
          // service; for example js 150 and bc 0 give airportService 1 at 150 and carService 0 at
          // 0.
          info.airportService = 0;
          info.airportServicePrice = 0;
          info.carService = 0;
          info.carServicePrice = 0;
          if (jsprice > 0) {
            info.airportService = 1;
            info.airportServicePrice = jsprice;
          }
          if (bcprice > 0) {
            info.carService = 1;
            info.carServicePrice = bcprice;
          }
          // the day's earlier service entries go, the new ones (if any) are added below
          if (info.places != null) {
            for (Iterator<Place> iterator = info.places.iterator(); iterator.hasNext(); ) {
              if (iterator.next().type == -100) {
                iterator.remove();
              }
            }
          }
          // Fresh -100 entries for the new prices replace the ones just removed.
          List<Place> places = buildServicePlaces(jsprice, bcprice);
          journeyAdapter.addPlacesToDay(day, places, true);
          // Recomputes the bottom total from every day's service prices.
          updatePrice();
        } else {
          String json = data.getStringExtra("data");
          if (StringUtils.isNotEmpty(json)) {
            // The JSON array is parsed into Place objects with fastjson; an empty list adds
            // nothing.
            List<Place> places = JSON.parseArray(json, Place.class);
            if (StringUtils.isNotEmpty(places)) {
              journeyAdapter.addPlacesToDay(day, places, false);
            }
          }
        }
      }
    }
  }

  /**
   * The total here is only the sum of airport and car service prices over all days, not sumPirce;
   * days of 150 + 0 and 0 + 200 show "350.0".
   */
  public void updatePrice() {
    List<JourneyDetail.Info> days = journeyAdapter.getDays();
    float price = 0;
    for (JourneyDetail.Info info : days) {
      price += info.airportServicePrice;
      price += info.carServicePrice;
    }
    priceText.setText(Html.fromHtml(getResources().getString(
        R.string.activity_edit_journey_bottom_price, String.format("%.1f", price))));
  }

  /**
   * Returns zero, one or two entries, airport first (source 1) then car (source 2); type -100 lets
   * onActivityResult and submitJourney find and remove them, and spotName holds the price cut to
   * an int, so 199.9 becomes "199".
   */
  private List<Place> buildServicePlaces(float jsprice, float bcprice) {
    List<Place> places = new ArrayList<>();
    if (jsprice > 0) {
      Place place = new Place();
      place.type = -100;
      place.source = 1;
      place.name = SystemInfo.getResString(R.string.activity_add_service_js_label);
      place.spotName = String.valueOf((int) jsprice);
      places.add(place);
    }
    if (bcprice > 0) {
      Place place = new Place();
      place.type = -100;
      place.source = 2;
      place.name = SystemInfo.getResString(R.string.activity_add_service_bc_label);
      place.spotName = String.valueOf((int) bcprice);
      places.add(place);
    }
    return places;
  }

  /**
   * Each day with a service price gets its -100 entries appended to places (when that list exists)
   * and a new prices list holding the same entries; days with no service prices are left as they
   * are.
   */
  public void setJourney(int planId, JourneyDetail journeyDetail, String userId) {
    this.planId = planId;
    this.journeyDetail = journeyDetail;
    this.userId = userId;
    for (JourneyDetail.Info info : journeyDetail.list) {
      List<Place> places = buildServicePlaces(info.airportServicePrice, info.carServicePrice);
      if (places.size() > 0) {
        if (info.places != null) {
          info.places.addAll(places);
        }
        info.prices = new ArrayList<>();
        info.prices.addAll(places);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_edit_journey, container, false);
  }

  @Override
  public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
    // The presenter holds this fragment only weakly, so a save that finishes after the fragment is
    // gone is dropped.
    presenter = new EditJourneyPresenter(this);
    submitButton = (TextView) ViewFinder.findView(v, R.id.btn_submit);
    submitButton.setOnClickListener(this);
    NestedScrollView scrollView = (NestedScrollView) ViewFinder.findView(v, R.id.scroll_view);
    titleLayout = v.findViewById(R.id.layout_title);
    titleLayout.setOnClickListener(this);
    priceText = (TextView) ViewFinder.findView(v, R.id.tv_price);
    // A zero total shows until refreshSummary fills in the real price.
    priceText.setText(Html.fromHtml(getResources().getString(
        R.string.activity_edit_journey_bottom_price, "0.0")));
    scrollView.setOnScrollChangeListener(this);

    RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(v, R.id.recycler_view);
    // Change animations are off, so notified item changes redraw in place without a cross-fade.
    SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
    animator.setSupportsChangeAnimations(false);
    // Nested scrolling is off so the NestedScrollView does the scrolling and its onScrollChange
    // drives the title bar.
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    // Both animators move the title bar between 0 and 44.5dp above its place over 500 ms, one in
    // each direction.
    showTitleAnimator = ObjectAnimator.ofFloat(titleLayout,
        "translationY", -SystemInfo.dp2px(44.5f), 0).setDuration(500);
    hideTitleAnimator = ObjectAnimator.ofFloat(titleLayout,
        "translationY", 0, -SystemInfo.dp2px(44.5f)).setDuration(500);

    v.findViewById(R.id.btn_add_day).setOnClickListener(this);
    remarkLayout1 = v.findViewById(R.id.layout_remark_1);
    remarkLayout1.setOnClickListener(this);
    remarkLayout2 = v.findViewById(R.id.layout_remark_2);
    remarkLayout2.setOnClickListener(this);
    remarkText = (TextView) ViewFinder.findView(v, R.id.tv_remark);

    journeyAdapter = new JourneyDayAdapter();
    recyclerView.setAdapter(journeyAdapter);
    // Runs last because it needs the adapter, price and remark views set up above.
    refreshSummary();
  }

  /**
   * On success with canSaveTemplate 1, the user is asked whether to save a template: saving reuses
   * the dialog and resubmits with template flag 1 and saveTemplate true, and declining finishes
   * the activity. Success without that flag finishes at once, and a failure only shows a toast,
   * leaving the screen open to retry.
   */
  private void handleSubmitResult(boolean ok) {
    if (progressDialog != null) progressDialog.dismiss();
    if (ok) {
      if (journeyDetail.canSaveTemplate == 1) {
        ToastUtils.showLong(
            SystemInfo.getResString(R.string.activity_edit_journey_submit_ok_tip));
        FragmentActivity activity = getActivity();
        if (activity != null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(R.string.activity_add_journey_dialog_title);
          builder.setMessage(R.string.activity_add_journey_dialog_message);
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.activity_add_journey_dialog_save,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // progressDialog is non-null here because the submit click created it before
                  // this result could arrive.
                  progressDialog.setMessage(SystemInfo.getResString(
                      R.string.activity_add_journey_save_template_loading));
                  progressDialog.show(getChildFragmentManager(), "tag");
                  List<JourneyDetail.Info> days = journeyAdapter.getDays();
                  presenter.submitJourney(planId, 0, 1, days.size(),
                      journeyDetail.demandInfo.withWho, journeyDetail.demandInfo.playType,
                      remarkContent, days, true);
                }
              });
          builder.setNegativeButton(R.string.activity_add_journey_dialog_nosave,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  Activity activity = getActivity();
                  if (activity != null) activity.finish();
                }
              });
          builder.show();
        }
      } else {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
      }
    } else {
      ToastUtils.showLong(
          SystemInfo.getResString(R.string.activity_edit_journey_submit_error_tip));
    }
  }

  /**
   * The activity finishes whether or not the template was saved; only the toast differs.
   */
  private void handleTemplateResult(boolean ok) {
    if (progressDialog != null) progressDialog.dismiss();
    if (ok) {
      ToastUtils.showLong(
          SystemInfo.getResString(R.string.activity_edit_journey_submit_template_tip));
    } else {
      ToastUtils.showLong(
          SystemInfo.getResString(R.string.activity_edit_journey_submit_template_error_tip));
    }
    Activity activity = getActivity();
    if (activity != null) activity.finish();
  }

  /**
   * Holds the fragment through WeakHolder; get() can return null once the fragment is gone.
   */
  public static final class EditJourneyPresenter extends WeakHolder<EditJourneyFragment> {

    private EditJourneyPresenter(EditJourneyFragment fragment) {
      super(fragment);
    }

    /**
     * Mode is 0 in both shown calls; templateFlag is 1 only for the template save, and
     * saveTemplate picks which fragment handler receives the result.
     */
    private void submitJourney(final int planId,
                               final int mode,
                               final int templateFlag,
                               final int count,
                               final String withWho,
                               final int playType,
                               final String summary,
                               final List<JourneyDetail.Info> days,
                               final boolean saveTemplate) {
      // Removes the -100 display entries from the shared day objects themselves, on the main
      // thread before the save goes to the background, so the adapter's place lists lose them
      // too without changing under a layout pass.
      final List<JourneyDetail.Info> data = new ArrayList<>();
      for (JourneyDetail.Info info : days) {
        // strip the service entries that were added locally for display
        if (info.places != null) {
          Iterator<Place> iterator = info.places.iterator();
          while (iterator.hasNext()) {
            Place place = iterator.next();
            if (place.type == -100) {
              iterator.remove();
            }
          }
        }
        // The same day objects are collected, not copies, so they are what gets serialized.
        data.add(info);
      }
      AppContainer.runInBackground(new Runnable() {
        public void run() {
          final ApiResponse response = new NilaiApi().saveJourney(
              planId, mode, templateFlag, count, withWho, playType, summary, JSON.toJSONString(data));
          AppContainer.postToMain(new Runnable() {
            public void run() {
              // The fragment may have been released while the request ran; if so the response is
              // discarded.
              EditJourneyFragment fragment = get();
              if (fragment != null) {
                if (saveTemplate) {
                  fragment.handleTemplateResult(response.isOk());
                } else {
                  fragment.handleSubmitResult(response.isOk());
                }
              }
            }
          });
        }
      });
    }
  }
}
