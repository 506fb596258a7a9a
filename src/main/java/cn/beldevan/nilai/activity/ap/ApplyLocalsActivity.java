/*
 * Shows the applicant's progress as one list whose first row is a header card. The list given to
 * ApplyServiceAdapter starts with a placeholder TGService whose serviceId is "header", the
 * server's services follow it, and openService ignores the placeholder. Each onResume reloads the
 * state on a background thread and posts it to the main thread. There personalInfo is stored and
 * the adapter gets the personal, service and extra info along with the list. Until the first load
 * ends, personalInfo is null and the personal button does nothing.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.PersonalEditActivity;
import cn.beldevan.nilai.activity.SelectGuideCityActivity;
import cn.beldevan.nilai.activity.ServiceDetailActivity;
import cn.beldevan.nilai.adapter.service.ApplyServiceAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.TGService;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Becoming a local: a card with the state of the applicant's personal information and of the
 * services, then the services applied for (/apply/get). The personal button starts the
 * information (city first, then the ID-card edit; a rejected one is edited again with its reason),
 * the service button publishes a new service and a service row opens its application, or its
 * preview while it is under review.
 */
public class ApplyLocalsActivity extends BaseActivity {

  private final NilaiApi api = new NilaiApi();
  private ApplyServiceAdapter adapter;
  /**
   * The personal-info object from the last load; its "status" decides where the personal button
   * leads.
   */
  private JSONObject personalInfo;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_locals);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new ApplyServiceAdapter(clickListener, null, null, null, withHeader(new ArrayList<TGService>()));
    adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
      @Override public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // Negative positions are ignored.
        if (position >= 0) openService(adapter.getService(position));
      }
    });
    recyclerView.setAdapter(adapter);
  }

  @Override protected void onResume() {
    super.onResume();
    // Comes back here after each step, so the states are read again.
    loadApplyInfo();
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.btn_personal && personalInfo != null) {
        // Status 1 starts at the city choice. Any other status, or a missing one, which
        // getIntValue reads as 0, opens the ID-card edit with the reason.
        if (personalInfo.getIntValue("status") == 1) {
          startActivity(new Intent(ApplyLocalsActivity.this, SelectGuideCityActivity.class));
        } else {
          startActivity(PersonalEditActivity.newIntentWithReason(ApplyLocalsActivity.this,
              PersonalEditActivity.SHOW_TYPE_ID_CARD, false, personalInfo.getString("reason")));
        }
      } else if (id == R.id.btn_service) {
        startActivity(new Intent(ApplyLocalsActivity.this, SelectServiceTypeActivity.class));
      }
    }
  };

  private void openService(TGService service) {
    if ("header".equals(service.serviceId)) return;
    // Status 2 opens the service detail page; any other status opens the application form with the
    // service id.
    if (service.status == 2) {
      startActivity(ServiceDetailActivity.createIntent(this, service.serviceId, 1));
    } else {
      Intent intent = new Intent(this, ApplyServiceActivity.class);
      intent.putExtra("service_id", service.serviceId);
      startActivity(intent);
    }
  }

  /**
   * Inserts the placeholder at index 0 of the given list and returns that same list, so real
   * services come after it.
   */
  private static List<TGService> withHeader(List<TGService> services) {
    TGService header = new TGService();
    header.serviceId = "header";
    services.add(0, header);
    return services;
  }

  private void loadApplyInfo() {
    final User user = UserSession.getInstance().getUser();
    // With no logged-in user nothing is loaded.
    if (user == null) return;
    AppContainer.runInBackground(new Runnable() {
      @Override public void run() {
        ApiResponse response = api.getApplyInfo(user.userId);
        // A null or failed response leaves the screen as it was.
        if (response == null || !response.isOk()) return;
        final JSONObject data = response.toJsonObject().getJSONObject("data");
        JSONArray list = data.getJSONArray("serviceList");
        // A missing serviceList still gives a list holding the header.
        final List<TGService> services = withHeader(list == null ? new ArrayList<TGService>()
            : new ArrayList<>(JSON.parseArray(list.toJSONString(), TGService.class)));
        AppContainer.postToMain(new Runnable() {
          @Override public void run() {
            // The answer may arrive after the activity has begun finishing; it is then dropped.
            if (isFinishing()) return;
            personalInfo = data.getJSONObject("personalInfo");
            adapter.updateData(personalInfo, data.getJSONObject("serviceInfo"), data.getJSONObject("extraInfo"), services);
            adapter.notifyDataSetChanged();
          }
        });
      }
    });
  }
}
