/*
 * Loads home data for an area on a background thread and passes it to the fragment on the main
 * thread. A per-list-type cache serves as both a fallback and a change check. A failed request or
 * an unparseable body falls back to the cached body. An unchanged body only redisplays the
 * fragment's current content, and a new body is stored and shown. fetchHome, loadFromCache and
 * getCachedHome all overwrite the shared home field, and showHome posts whatever it holds when
 * called.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.data.HomeFormat;
import cn.beldevan.nilai.fragment.HomeFragment;
import cn.beldevan.nilai.utils.CacheStore;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;

public class HomePresenter extends WeakHolder<HomeFragment> {

    private final static String KEY_INDEX_LIST = "indexList";
    private CacheStore cache;
    private String cacheKey;
    private HomeBean home;
    private NilaiApi apiClient = new NilaiApi();
    private int listType;

    public HomePresenter(HomeFragment holder, int listType) {
        super(holder);
        this.listType = listType;
        // The store name includes listType, so list types 1 and 2 open "indexList&1" and
        // "indexList&2" and never share bodies. get() is dereferenced here, so the fragment must
        // still be held when the presenter is built.
        cache = CacheStore.open(get().getContext(), KEY_INDEX_LIST + "&" + listType);
        // Because the key ends in the app version code, a body cached under another version code
        // is not found and counts as absent.
        cacheKey = KEY_INDEX_LIST + SystemInfo.versionCode;
    }

    public void fetchHome(final String areaId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = apiClient.getAreaDetail(areaId);

                if (response == null || !response.isOk()) {
                    loadFromCache();

                } else {
                    home = response.toObject(HomeBean.class);
                    if (home == null || home.data == null) {
                        loadFromCache();

                    } else {
                        // The raw body is compared with the cached one, ignoring case. An
                        // identical body skips the preference write, the save and the re-render.
                        if (isCachedContent(response.getBody())) {
                            notifyUnchanged();
                        } else {
                            // Only the value 1 stores true; any other value stores false.
                            boolean weChatRequired = home.data.weChatRequired == 1;
                            PreferenceUtil.put("weChatRequired", Boolean.valueOf(weChatRequired));
                            saveCache(response.getBody());
                            showHome();
                        }
                    }
                }
            }
        });
    }

    private boolean isCachedContent(String body) {
        String cacheContent = cache.get(cacheKey);
        // An empty cache never matches, so the first good response is always saved and shown.
        return !TextUtils.isEmpty(cacheContent) && body.equalsIgnoreCase(cacheContent);
    }

    public HomeBean getCachedHome() {
        String cachedContent = cache.get(cacheKey);
        if (TextUtils.isEmpty(cachedContent)) {
            return null;
        } else {
            // This also replaces the shared home field, so a later showHome posts this cached
            // bean.
            home = JSON.parseObject(cachedContent, HomeBean.class);
            return home == null ? null : home;
        }
    }

    private void saveCache(String body) {
        // Clearing before put leaves at most one body in each store, which drops bodies kept under
        // other version keys.
        cache.clear();
        cache.put(cacheKey, body);
    }

    private void notifyUnchanged() {
        final HomeFragment holder = get();
        if (holder != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    holder.showContent();
                }
            });
        }
    }

    private void showHome() {
        final HomeFragment holder = get();
        // Copied to a local so the posted task shows this call's bean even if the field changes
        // before it runs.
        final HomeBean bean = home;
        if (holder != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    holder.showData(bean, formatHome(bean));
                }
            });
        }
    }

    public ArrayList<HomeFormat> formatHome(HomeBean home) {
        // listType 1 passes true to HomeFormat.processBean; any other type passes false.
        return HomeFormat.processBean(home, listType == 1);
    }

    private void loadFromCache() {
        String content = cache.get(cacheKey);
        if (TextUtils.isEmpty(content)) {
            showError();
            return;
        }

        home = JSON.parseObject(content, HomeBean.class);
        if (home == null) {
            showError();

        } else {
            showHome();
        }
    }

    private void showError() {
        final HomeFragment holder = get();
        if (holder != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    holder.showError();
                }
            });
        }
    }
}
