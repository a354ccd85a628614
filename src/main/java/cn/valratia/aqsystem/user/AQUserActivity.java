/*
 * Shows the local user's nickname and avatar and closes when the back icon is tapped. It creates
 * an AQUserPresenter, attaches itself as its view and asks it to load user info. The header itself
 * is filled from AppKernelManager.localUser, not from the presenter's result.
 */
package cn.valratia.aqsystem.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valratia.aqsystem.bean.AQUserInfo;
import cn.valratia.aqsystem.common.AQBaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.widget.RoundImageView;

public class AQUserActivity extends AQBaseActivity implements View.OnClickListener, AQUserContract.IView {

    AQUserPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aquser);

        // attachView must come before loadUserInfo, because the presenter's reply listener reaches
        // this activity through the presenter's view field.
        presenter = new AQUserPresenter();
        presenter.attachView(this);
        presenter.loadUserInfo();
        initUserViews();

    }

    private void initUserViews() {
        TextView tvName = (TextView) findViewById(R.id.tv_user_name);
        // AppKernelManager.localUser must already be set when this activity is created.
        tvName.setText(AppKernelManager.localUser.getApszNickName());

        RoundImageView iv = (RoundImageView) findViewById(R.id.riv_user_head);
        // The avatar URL is built from the user id and the photo number; ImageLoader fetches it
        // asynchronously into the round image view.
        String url = BitmapUtil.getSmallAvatarUrl(AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getAusPhotoNumber());
        ImageLoader.getInstance().displayImage(url, iv);


        // Only this view is routed to onClick, where it finishes the activity.
        findViewById(R.id.iv_aq_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_aq_back:
                finish();
                break;
        }

    }

    @Override
    public void setPresenter(AQUserContract.IPresenter presenter) {

    }

    @Override
    public void setUserInfo(AQUserInfo userInfo) {

    }
}
