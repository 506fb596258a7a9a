package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.CommentRatingActivity;
import cn.beldevan.nilai.activity.OrderDetailActivity;
import cn.beldevan.nilai.activity.WebViewActivity;
import cn.beldevan.nilai.activity.ap.SelectServiceTypeActivity;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.dialog.LoadingDialog2;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.PhotoUploadPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.delegate.CWWebView;
import com.ixnodor.agent.app.mobile.delegate.CWWebViewClient;
import com.yancy.gallerypick.activity.CropImageActivity;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;
import com.zenteno.core.fragment.BaseFragment;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends BaseFragment {

    private static final String ARG_WEB_URL = "webUrl";

    private WebView webView;
    private FrameLayout contentLayout;
    private ProgressBar progressBar;
    private String url;

    /**
     * Results for the order and comment codes reload the page, and REQUEST_CROP carries the
     * cropped image for upload. CHAT_CONTEXT_CODE never starts an activity; it only tags the login
     * callback.
     */
    private static final int REQUEST_ORDER_DETAIL = 0x1;
    private static final int REQUEST_COMMENT = 0x2;
    private static final int CHAT_CONTEXT_CODE = 0x104;
    private static final int REQUEST_CROP = 0x03;

    /**
     * Loading dialog shown while a cropped photo uploads; dismissDialog closes it.
     */
    private Dialog dialog;

    /**
     * Holds the nilai upload URL from the moment the gallery opens until the crop result arrives,
     * so its oper parameter can be checked again. It is cleared when the crop result is handled.
     */
    private String pendingUrl;
    private PhotoUploadPresenter uploadPresenter;

    private WebViewClient webViewClient = new CWWebViewClient() {

        // Reset at each page start, cleared by any error, and reported when the page finishes.
        boolean loadSucceeded = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from navigating on its own, so
            // ordinary URLs are loaded by the explicit loadUrl in the last branch. The substring
            // checks run in order, and the first pattern that matches decides.
            if (url.contains("order/getGuestDetail")
                    || url.contains("order/getLocalDetail?")
                    || url.contains("order/confirmComplete?")) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("orderNo", extractOrderNo(url));
                startActivityForResult(intent, REQUEST_ORDER_DETAIL);
            } else if (url.contains("orderInfo/toAdd")) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("orderNo", extractOrderNo(url));
                startActivityForResult(intent, REQUEST_ORDER_DETAIL);
            } else if (url.contains("comment/getInfo?")) {
                Intent intent = new Intent(getActivity(), CommentRatingActivity.class);
                intent.putExtra("orderNo", extractOrderNo(url));
                startActivityForResult(intent, REQUEST_COMMENT);
            } else if (url.startsWith("nilai://")) {
                handleNilaiScheme(url);
            } else {
                view.loadUrl(url);
            }
            Logger.debug("WebViewClient", url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            loadSucceeded = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Each load produces a new DOM, so the chat click handlers are injected again after
            // every page finish.
            onPageLoaded(loadSucceeded);
            bindChatClickListeners();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This callback reports errors for any resource, not only the main document, so a
            // single failed subresource marks the whole load as failed.
            loadSucceeded = false;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles containing nilai are not passed on, so the host keeps its current title.
            if (!title.contains("nilai")) {
                onTitleChanged(title);
            }
        }
    };

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WEB_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            url = bundle.getString(ARG_WEB_URL);
        }
        uploadPresenter = new PhotoUploadPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressBar = (ProgressBar) ViewFinder.find(view, R.id.progress);

        // The WebView is created in code and added to layout_content, which lets onDestroy remove
        // it and destroy it.
        webView = new CWWebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Must run after webView is created, because it reads the current user agent.
        appendAppVersionToUserAgent();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // The name control must match window.control in the script injected by
        // bindChatClickListeners.
        webView.addJavascriptInterface(new JsBridge(), "control");

        contentLayout = (FrameLayout) ViewFinder.find(view, R.id.layout_content);
        contentLayout.addView(webView);
        loadCurrentUrl();
    }

    private void bindChatClickListeners() {
        // Gives each element with class conn_message an onclick that passes its data-toUserId
        // attribute to JsBridge.openChatList. Elements added after this runs get no handler until
        // the next page finish.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByClassName(\"conn_message\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      {          window.control.openChatList(this.getAttribute(\"data-toUserId\"));" +
                "      }  }} " +
                ")()");

    }

    /**
     * Prefers the orderNo query parameter. Otherwise the URL is split on =, and only a URL with
     * exactly one = yields a value: a query of no=42 gives 42, while a=1&b=2 gives an empty
     * string.
     */
    private String extractOrderNo(String url) {
        String orderNo = Uri.parse(url).getQueryParameter("orderNo");
        if (orderNo != null) {
            return orderNo;
        }
        String[] split = url.split("=");
        if (split.length == 2) {
            return split[1];
        }
        return "";
    }

    /**
     * An empty id shows a data error. With a logged-in user, an id equal to the user's own
     * (ignoring case) is refused, and any other id opens Navigator.startMainPage with 1. Without a
     * user, the id is stored in pendingChatCallback and login is requested; onLogin then calls
     * back here with the same id.
     */
    private void openChat(String userId) {
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showShort(getString(R.string.data_err));
        } else {
            User user = UserSession.getInstance().getUser();
            if (user != null && !TextUtils.isEmpty(user.userId)) {
                if (userId.equalsIgnoreCase(user.userId)) {
                    ToastUtils.showShort(getString(R.string.toast_can_not_chat_2_self));
                } else {
                    Navigator.startMainPage(userId, 1);
                }
            } else {
                pendingChatCallback.setPendingUserId(userId);
                AccountManager.getInstance().requireLogin(pendingChatCallback);
            }
        }
    }

    public class JsBridge {

        @JavascriptInterface
        public void openChatList(String toUserId) {
            openChat(toUserId);
        }
    }

    /**
     * 添加应用版本到 webview 的 user agent
     */
    public void appendAppVersionToUserAgent() {
        // Needs an attached activity. If the package lookup fails, versionName stays empty and the
        // suffix is just AppVersion/.
        PackageManager manager = getActivity().getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentUserAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(currentUserAgent + " AppVersion/" + versionName);
    }

    @Override
    public void onDestroy() {
        // mediaCallback is nulled first. The WebView's clients are detached, it is removed from
        // its parent before destroy, and the login listener is unregistered.
        mediaCallback = null;
        super.onDestroy();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        contentLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();

        AccountManager.getInstance().removeListener(pendingChatCallback);
    }

    /**
     * Returns true only when there is no back history, which tells the caller the page did not
     * consume the back press.
     */
    public boolean handleBackPressed() {
        boolean finished;
        if (webView.canGoBack()) {
            webView.goBack();
            finished = false;
        } else {
            finished = true;
        }
        return finished;
    }

    /**
     * Returns whether a forward step was taken.
     */
    public boolean goForwardIfPossible() {
        if (webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Loads the new URL right away, so it needs webView, which exists only after onViewCreated.
     */
    public void setUrl(String url) {
        this.url = url;
        loadCurrentUrl();
    }

    private void loadCurrentUrl() {
        // A null or empty URL loads nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 拦截到页面标题改变
     *
     * @param title 页面标题
     */
    private void onTitleChanged(String title) {
        // Only hosts that are a WebViewActivity or a subclass of it receive the title.
        if (WebViewActivity.class.isAssignableFrom(getActivity().getClass())) {
            ((WebViewActivity) getActivity()).setPageTitle(title);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 重新加载当前页面
     */
    public void reloadPage() {
        webView.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // After an order or comment screen returns OK, the fragment's url is loaded again,
            // which shows the starting page rather than the one in history.
            if (requestCode == REQUEST_ORDER_DETAIL || requestCode == REQUEST_COMMENT) {
                loadCurrentUrl();
            } else if (requestCode == REQUEST_CROP) {
                try {
                    // pendingUrl is read and cleared first, so one upload URL serves at most one
                    // crop result. Only oper equal to 1 uploads the image_uri bytes and shows the
                    // loading dialog. Any exception, such as one from a null data intent, is
                    // caught and printed.
                    Map<String, String> stringStringMap = parseQuery(pendingUrl);
                    pendingUrl = null;
                    if (stringStringMap.get("oper") != null && "1".equals(stringStringMap.get("oper"))) {
                        byte[] byteArrayExtra = data.getByteArrayExtra("image_uri");
                        if (byteArrayExtra != null) {
                            uploadPresenter.uploadPhoto(byteArrayExtra);
                            dialog = new LoadingDialog2(getActivity());
                            ((LoadingDialog2) dialog).setMessage("");
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 页面加载结束
     */
    public void onPageLoaded(boolean loadSucceeded) {
        // A WebViewActivity host sets its share state from whether the page loaded without errors.
        if (WebViewActivity.class.isAssignableFrom(getActivity().getClass())) {
            ((WebViewActivity) getActivity()).updateShareState(loadSucceeded);
        }
    }

    /**
     * 处理 nilai 协议
     *
     * @param url URL
     */
    private void handleNilaiScheme(String url) {
        // For a detail URL, auditData must parse as an int; if it is missing or not a number, the
        // exception is caught and no screen opens. A query of serviceId=abc&auditData=1 opens the
        // detail for abc with 1.
        if (url.startsWith("nilai://service/detail")) {
            Map<String, String> stringStringMap = parseQuery(url);
            try {
                int auditData = Integer.parseInt(stringStringMap.get("auditData"));
                Navigator.startServiceDetail(stringStringMap.get("serviceId"), auditData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("nilai://service/add")) {
            // && short-circuits here. When there is no user, ensureLoggedIn starts login and the
            // check stops, so the user type is only checked for a logged-in user.
            if (ensureLoggedIn() && isBusinessUser()) {
                startActivity(new Intent(getActivity(), SelectServiceTypeActivity.class));
            }
        } else if (url.contains("nilai://upload")) {
            Map<String, String> stringStringMap = parseQuery(url);
            if (stringStringMap.get("oper") != null && "1".equals(stringStringMap.get("oper"))) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    GalleryPicker.openGallery(activity, mediaCallback, Collections.<String>emptyList(), false, 1, true);
                    pendingUrl = url;
                }
            }
        }
    }

    /**
     * Splits the URI's query on & and each pair on =, keeping only pairs with exactly one =, so
     * a=1&b&c=2=3 gives {a=1}. A URL with no query makes split throw on null; that exception, or a
     * URISyntaxException, is caught and an empty map is returned.
     */
    public Map<String, String> parseQuery(String url) {
        Map<String, String> query;
        try {
            URI uri = new URI(url);
            String query1 = uri.getQuery();
            String[] split = query1.split("&");
            query = new ArrayMap<String, String>();
            for (String s : split) {
                String[] p = s.split("=");
                if (p.length == 2) {
                    query.put(p[0], p[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            query = Collections.emptyMap();
        }
        return query;
    }

    /**
     * Returns false and opens the login screen when the session has no user; any present user
     * counts as logged in.
     */
    private boolean ensureLoggedIn() {
        boolean loggedIn = true;
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            AccountManager.getInstance().startLoginActivity();
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * Only users of type 2 pass this check.
     */
    private boolean isBusinessUser() {
        User user = UserSession.getInstance().getUser();
        return user != null && user.type == 2;
    }

    /**
     * The gallery opens for one picture. The first path goes to CropImageActivity under image_uri,
     * and the crop result returns to onActivityResult as REQUEST_CROP. An empty result does
     * nothing.
     */
    private GalleryPicker.GalleryCallback mediaCallback = new GalleryPicker.GalleryCallback() {
        @Override
        public void onSuccess(List<String> photo) {
            if (!StringUtils.isEmpty(photo)) {
                String uri = photo.get(0);
                Intent intent = new Intent(getActivity(), CropImageActivity.class);
                intent.putExtra("image_uri", uri);
                startActivityForResult(intent, REQUEST_CROP);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError() {

        }

    };

    /**
     * Passed to requireLogin when a chat needs login, and removed in onDestroy.
     */
    private PendingChatCallback pendingChatCallback = new PendingChatCallback(CHAT_CONTEXT_CODE);

    /**
     * 延迟处理是否必须登录的事件
     */
    private class PendingChatCallback implements AccountListener {

        /**
         * Only CHAT_CONTEXT_CODE makes onLogin reopen the chat.
         */
        private int requestCode;
        private String pendingUserId;

        private PendingChatCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onLogin(com.zenteno.account.data.User user) {
            // openChat reads the user from UserSession again rather than using this argument.
            if (this.requestCode == CHAT_CONTEXT_CODE) {
                openChat(pendingUserId);
            }
        }

        @Override
        public void onUserInfoUpdated(com.zenteno.account.data.User user) {
            return;
        }

        @Override
        public void onLogout() {
            return;
        }

        public void setPendingUserId(String userId) {
            pendingUserId = userId;
        }
    }
}
