/*
 * Base class for fragments. onCreateView caches the host activity, application and image loader
 * and creates a handler, then runs six abstract steps in a fixed order. NetWorkTask receives that
 * handler, and its LOADING and LOADING_DISMISS messages show or hide one non-cancelable waiting
 * dialog. handle, the DataCallback entry point, only posts LOADING_DISMISS. The dialog is also
 * closed when the view is destroyed.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.WebViewActivity;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, DataCallback {
    /**
     * Static, so every fragment shares it; nothing in this class assigns it.
     */
    public static SharedPreferences sp;
    /**
     * Static, and reset from ImageLoader.getInstance() on every onCreateView, so all fragments
     * share one reference.
     */
    public static ImageLoader loader;
    protected static final String TAG = "BaseActivity";
    /**
     * Returned by onCreateView; one of the subclass steps must assign it, or the fragment gets a
     * null view.
     */
    protected View view;
    /**
     * Kept with container so a subclass can inflate its layout with the parent passed to
     * onCreateView.
     */
    protected LayoutInflater inflater;
    protected ViewGroup container;
    /**
     * Holds only the latest task; each getDataFromTask call replaces it.
     */
    private NetWorkTask task;
    /**
     * Null until the first LOADING and again after closing, which decides whether the dialog is
     * built or reused.
     */
    private Dialog wationDialog;
    private Animation animShareOpen;
    private Animation animShareClose;
    private int position;

    protected Context context;
    protected MyApplication myApplication;
    protected Intent intent;
    protected String targetUrl;
    protected Request req;
    /**
     * Created in onCreateView, so getDataFromTask called before then hands the task a null
     * handler.
     */
    protected BaseHandler baseHandler;
    protected FragmentActivity fragmentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        fragmentActivity = getActivity();
        // The cast throws if the application object is not a MyApplication.
        myApplication = (MyApplication) fragmentActivity.getApplication();
        loader = ImageLoader.getInstance();
        baseHandler = new BaseHandler();
        this.inflater = inflater;
        this.container = container;
        // Runs last, so every subclass step can already use context, myApplication and
        // baseHandler.
        initViews();
        return view;
    }

    /**
     * The default ignores the click; subclasses override this to react.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The order matters: views can only be found after the layout exists, and listeners only
     * attached once views are found, before data is fetched and processed.
     */
    private void initViews() {
        /** 1、init the default info */
        refreshDefault();
        /** 2、load layout */
        loadLayout();
        /** 3、findViewById */
        findViewById();
        /** 4、add event listener */
        setListener();
        /** 5、process the data*/
        getData();
        /** 6、process the logic*/
        process();
    }

    /**
     * refresh default info
     */
    protected abstract void refreshDefault();

    /**
     * load layout
     */
    protected abstract void loadLayout();

    /**
     * find layout view
     */
    protected abstract void findViewById();

    /**
     * set all the listener
     */
    protected abstract void setListener();

    /**
     * get data
     */
    protected abstract void getData();

    /**
     * process the logic
     */
    protected abstract void process();

    /**
     * Net Work Task
     *
     */
    protected void getDataFromTask(Context context, int taskHandeCode,
                                    SparseArray<Request> req, Object callBackHand, boolean isShowTips, boolean auth, boolean special) {
        // The task gets baseHandler, whose loading messages drive the waiting dialog; the three
        // flags pass through unchanged.
        task = new NetWorkTask(baseHandler, isShowTips, auth, special);
        // Arguments reach the task in this order: context, handle code, request map, callback
        // target.
        task.execute(context, taskHandeCode, req, callBackHand);
    }

    /**
     * An inner class, so it holds the fragment and can call its dialog methods; other what codes
     * are ignored.
     */
    public class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Constants.LOADING:
                    startWationDialog();
                    break;
                case Constants.LOADING_DISMISS:
                    closeWationDialog();
                    break;
            }
        }
    }

    /**
     * The first LOADING builds the dialog, later ones reshow it only if hidden; the lock is an
     * interned literal shared by every instance.
     */
    private void startWationDialog() {
        synchronized ("synchronizeds") {
            try {
                if (wationDialog == null) {
                    // Needs the context set in onCreateView; any exception from building or
                    // showing is printed and swallowed.
                    wationDialog = new Dialog(context, R.style.waiting);
                    wationDialog.setCancelable(false);
                    wationDialog.setContentView(R.layout.waiting);
                    wationDialog.show();
                } else if (wationDialog != null && wationDialog.isShowing() == false) {
                    wationDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeWationDialog() {
        synchronized ("synchronizeds") {
            try {
                if (wationDialog != null) {
                    wationDialog.dismiss();
                }
                // Cleared even after dismiss, so the next LOADING builds a fresh dialog.
                wationDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog first so it does not outlive the fragment's view.
        closeWationDialog();
        super.onDestroyView();
    }

    /**
     * Opens WebViewActivity with url and title extras only when a network is available; otherwise
     * it just shows a toast.
     */
    public void goToWebview(String url, String titleStr) {
        if (CommonUtils.hasNetwork(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", titleStr);
            startActivity(intent);
            // context holds the host activity, so this cast holds once onCreateView has run.
            CommonUtils.runActivityAnim((Activity) context, false);
        } else {
            CommonUtils.showToast(context, "网络有问题哦！");
        }
    }

    @Override
    public void handle(int type, Object info) {
        Message msg = new Message();
        msg.what = Constants.LOADING_DISMISS;
        baseHandler.sendMessage(msg);
    }
}
