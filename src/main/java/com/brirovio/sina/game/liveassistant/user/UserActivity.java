package com.brirovio.sina.game.liveassistant.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UrlUtil;
import com.brirovio.sina.libcommon.widget.RoundImageView;

/**
 * 用户信息
 * <p/>
 * Shows the signed-in user's nickname and avatar (opened from the home avatar and from
 * Settings, no extras). The back icon closes the screen; without a local user it closes at once.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aquser);
        InfoLocalUser localUser = AppKernelManager.localUser;
        if (localUser == null) {
            finish();
            return;
        }
        initUserViews(localUser);
    }

    private void initUserViews(InfoLocalUser localUser) {
        TextView tvName = (TextView) findViewById(R.id.tv_user_name);
        tvName.setText(localUser.getApszNickName());

        RoundImageView iv = (RoundImageView) findViewById(R.id.riv_user_head);
        // Same avatar URL as the home page's head image.
        String url = UrlUtil.getAvatarUrl(localUser.getAiUserId(), localUser.getAusPhotoNumber());
        ImageLoader.getInstance().displayImage(url, iv);

        findViewById(R.id.iv_aq_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_aq_back) {
            finish();
        }
    }
}
