/*
 * Fragment that shows the live-streaming convention page in a WebView, with a progress bar that
 * shows percentage until loading ends. It also writes its title into a TextView of the host
 * activity, so that activity's layout must contain tv_zhibo_set_title. On resume it reports to the
 * analytics agent.
 */
package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;

public class LiveConventionFragment extends Fragment {
    private WebView webView;
    private ProgressBar bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_convention, container, false);
        bar = (ProgressBar) rootView.findViewById(R.id.pb_web_loading);
        ((TextView) getActivity().findViewById(R.id.tv_zhibo_set_title)).setText(getString(R.string.zhibo_convention));
        webView = (WebView) rootView.findViewById(R.id.webView_content);

        // The page load starts here; the progress listener is attached right after, in the same
        // call.
        webView.loadUrl("http://forum.portal.example/forum.php?mod=viewthread&tid=25&extra=page%3D1");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and otherwise shows the current percentage.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计
        HMTAgent.onResume(getContext());
    }
}
