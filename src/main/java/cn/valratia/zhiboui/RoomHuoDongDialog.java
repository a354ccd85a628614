package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pink.live.R;

/**
 * A room page (rankings, activities) shown in a web view over the room. Links open inside it.
 */
public class RoomHuoDongDialog extends Dialog {

    private final String url;
    private WebView webView;

    public RoomHuoDongDialog(Context context, int theme, String url) {
        super(context, theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_huodong);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        webView = (WebView) findViewById(R.id.wv_room_huodong);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link);
                return true;
            }
        });
        findViewById(R.id.ibtn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Shows the page; does nothing when the hosting activity is already gone.
     */
    public void showDialog() {
        try {
            show();
        } catch (Exception e) {
            // the window of a finished activity is gone
        }
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.dismiss();
    }
}
