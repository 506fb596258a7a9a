/*
 * Shows the web page passed in the launching intent under the title 找回密码, with a loading bar, and
 * lets the back key step back through the page history before it closes. getData stores the
 * intent's "url" extra in the static webUrl. process enables JavaScript, loads that URL and
 * installs a client that keeps every link inside the same WebView and shows or hides the progress
 * layout. back() decides between going back in the WebView and finishing. The menu button comes
 * from a separately inflated top bar, so loadLayout must run before findViewById.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.CommonUtils;

/**
 * @Description 首页 - 找回密码
 */
public class FindPsdActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and overwritten each time getData runs; back()
     * treats null as nothing loaded and finishes at once.
     */
    public static String webUrl=null;
    protected LayoutInflater inflater;
    private WebView webView;
    private TextView title;//标题
    private LinearLayout pbLoading;
    private ImageView iv_main_menu;
    private View topbar;

    @Override
    protected void refreshDefault(){

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_web);
        inflater = LayoutInflater.from(this);
        // Inflated with no parent; the menu button below is looked up in this view, not in the
        // activity's content view.
        topbar = inflater.inflate(R.layout.top_bar_main, null);
    }

    @Override
    protected void findViewById() {
        iv_main_menu = (ImageView) topbar.findViewById(R.id.iv_main_menu);   // 从布局中得到后退按钮实例
        title=(TextView)findViewById(R.id.tv_main_title);
        webView=(WebView)findViewById(R.id.web);
        pbLoading=(LinearLayout)findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        iv_main_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_main_menu:
                this.finish();
                // Plays the closing transition after finish(), with the same flag that back()
                // passes.
                CommonUtils.runActivityAnim(FindPsdActivity.this, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("url");
    }

    @Override
    protected void process() {
        iv_main_menu.setVisibility(View.VISIBLE);
        title.setText("找回密码");

        webView.getSettings().setJavaScriptEnabled(true);//支持js
        webView.loadUrl(webUrl);//webview加载web资源
        webView.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载网页时显示进度条
                pbLoading.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                //webView加载完成后，隐藏进度条
                pbLoading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // so each new page adds to the history that back() walks.
                view.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key calls back(). A menu key down is swallowed by
        // returning true with no action, and any other key goes to the superclass.
        if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
            back();
        }else if((keyCode==KeyEvent.KEYCODE_MENU)&&(event.getAction()==KeyEvent.ACTION_DOWN)){

        }else{
            return super.onKeyDown(keyCode,event);
        }
        return true;
    }

    /**
     * Walks the WebView history by the current index. At 0 it finishes; at 1 it finishes if the
     * first entry has no title, otherwise it goes back; deeper, it goes back one page. For pages
     * A, B, C with C current, the index is 2, so goBack shows B.
     */
    private void back(){
        if(webUrl==null){
            finish();
        }else{
            WebBackForwardList wb = webView.copyBackForwardList();
            if(wb!=null){
                int i=wb.getCurrentIndex();
                if(i==0){
                    //首页
                    finish();
                }else if(i==1) {
                    //second,query if the home page is blank
                    //第一页为空白，直接结束
                    if(wb.getItemAtIndex(0).getTitle()==null){
                        finish();
                    }else{
                        //　返回上一个网页
                        webView.goBack();
                    }
                }else{
                    webView.goBack();
                }
            }else{
                finish();
            }
        }
        // Runs on every path, including when only the WebView went back and the activity stays
        // open.
        CommonUtils.runActivityAnim(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
