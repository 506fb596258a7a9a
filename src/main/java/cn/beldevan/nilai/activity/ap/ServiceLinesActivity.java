/*
 * Edits the route step through a ServiceLinesAdapter and posts it through the presenter. onCreate
 * parses the loaded info and picks headerMode from the route type. It then copies saved times into
 * the adapter's header item and saved stops into its lines. Stops added on another screen come
 * back through onActivityResult. submit turns the lines into a JSON array, checks the header times
 * when a header exists, and sends both. getRouteLabel and getRouteTitle are public so list
 * positions can be numbered.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.service.ServiceLinesAdapter;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.LineItem;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The route step of a local route service ("service_id"): its stops (a one-day route, route type
 * 1, also has the time it leaves and comes back), added with AddPlayLineActivity and removed in
 * the list. At least one stop is needed, and a one-day route needs its times.
 */
public class ServiceLinesActivity extends BaseActivity {

  private ApplyServicePresenter presenter;
  private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();
  private ServiceLinesAdapter adapter;
  /**
   * 0 for route type 2 (multi-day) and 1 for every other type; it selects the stop or day wording
   * and the position offset in routeIndex.
   */
  private int headerMode;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_lines);
    presenter = new ApplyServicePresenter(this);
    postParams.setServiceId(getIntent().getStringExtra("service_id"));
    ApplyServiceInfo applyInfo = JSON.parseObject(getIntent().getStringExtra("json"), ApplyServiceInfo.class);
    // Missing info or a missing type block also gives 1.
    headerMode = applyInfo != null && applyInfo.type != null && applyInfo.type.routeType == 2 ? 0 : 1;

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);
    RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new ServiceLinesAdapter(this, headerMode);

    if (applyInfo != null && applyInfo.route != null) {
      ApplyServiceInfo.Route route = applyInfo.route;
      // The header item may be null, as the checks here and in submit allow; the saved times are
      // then ignored.
      LineItem header = adapter.getHeaderItem();
      if (header != null) {
        header.meetingHour = route.meetingHour;
        header.meetingMinute = route.meetingMinute;
        header.backHour = route.backHour;
        header.backMinute = route.backMinute;
      }
      List<LineItem> lines = new ArrayList<>();
      if (route.routeList != null) {
        for (ApplyServiceInfo.RouteModel each : route.routeList) {
          lines.add(lineOf(each));
        }
      }
      adapter.setLines(lines);
    }
    recyclerView.setAdapter(adapter);
  }

  /**
   * Wraps a stop in a LineItem; lines without a route are skipped when submitting.
   */
  private static LineItem lineOf(ApplyServiceInfo.RouteModel route) {
    LineItem line = new LineItem();
    line.route = route;
    return line;
  }

  private int routeIndex(int position) {
    // headerMode 1 keeps the position (position 1 gives 1); headerMode 0 adds one (position 0
    // gives 1).
    return headerMode == 1 ? position : position + 1;
  }

  /** The label of the route at this list position: 第1站 for the first one (第1天 for several days). */
  public String getRouteLabel(int position) {
    // E.g. headerMode 0 at position 2 gives "第3天".
    return "第" + routeIndex(position) + (headerMode == 1 ? "站" : "天");
  }

  /** The title for adding a route at this list position (the footer's). */
  public String getRouteTitle(int position) {
    return "添加" + getRouteLabel(position);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result of the add-stop request that carries data is used. The stop arrives
    // as JSON in "extra_data" and is appended to the adapter.
    if (requestCode == ServiceLinesAdapter.REQUEST_CODE_ADD_LINE && resultCode == RESULT_OK && data != null) {
      ApplyServiceInfo.RouteModel route = JSON.parseObject(data.getStringExtra("extra_data"), ApplyServiceInfo.RouteModel.class);
      if (route != null) {
        adapter.addLine(lineOf(route));
      }
    }
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.tv_commit) {
        submit();
      }
    }
  };

  private void submit() {
    // Only the name, hour, description and images of each stop are sent, in list order.
    JSONArray routes = new JSONArray();
    for (LineItem line : adapter.getLines()) {
      if (line.route != null) {
        JSONObject route = new JSONObject();
        route.put("name", line.route.name);
        route.put("hour", line.route.hour);
        route.put("description", line.route.description);
        route.put("images", line.route.images);
        routes.add(route);
      }
    }
    // Lines without a route don't count, so at least one real stop is needed.
    if (routes.isEmpty()) {
      ToastUtils.showShort("请添加行程！");
      return;
    }
    // With no header item only the stops are sent. With one, both hours are required and missing
    // minutes default to "00", e.g. meetingHour "8" with no minute becomes 8:00.
    LineItem header = adapter.getHeaderItem();
    if (header != null) {
      if (StringUtils.isEmpty(header.meetingHour) || StringUtils.isEmpty(header.backHour)) {
        ToastUtils.showShort("请选择游玩时长！");
        return;
      }
      postParams.setMeetingHour(header.meetingHour);
      postParams.setMeetingMinute(header.meetingMinute != null ? header.meetingMinute : "00");
      postParams.setBackHour(header.backHour);
      postParams.setBackMinute(header.backMinute != null ? header.backMinute : "00");
    }
    // All stops travel as one JSON string in the route parameter.
    postParams.setRoute(routes.toJSONString());
    presenter.submitService(postParams);
  }

  /**
   * Failure keeps the list so the save can be repeated.
   */
  public void showSubmitResult(boolean success) {
    if (success) {
      ToastUtils.showShort("保存成功");
      finish();
    } else {
      ToastUtils.showShort("保存失败");
    }
  }
}
