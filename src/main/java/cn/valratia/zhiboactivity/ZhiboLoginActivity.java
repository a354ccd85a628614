/*
 * Hosts the login and registration fragments in one container and keeps a title stack parallel to
 * the fragment back stack. initFragment pushes a title and replaces the fragment, adding each
 * fragment after the first to the back stack; back pops both and restores the previous title. At
 * the root, back returns false, so the back button and the system back key finish the activity. An
 * AUTHORIZATION flag from the starting intent is forwarded to both fragments.
 */
package cn.valratia.zhiboactivity;

import java.util.Arrays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.zhibofragment.ZhiboLogFragment;
import cn.valratia.zhibofragment.ZhiboRegisterFragment;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

/**
 * @TODO 登录注册Activity
 */
public class ZhiboLoginActivity extends FragmentActivityEx implements View.OnClickListener{

    /**
     * The first fragment is committed without a back-stack entry so it cannot be popped; this flag
     * makes every later fragment pushable.
     */
    boolean fragmentAdded = false;
	private FrameLayout logContainer;
	private ZhiboLogFragment logFragment;
	private ZhiboRegisterFragment registerFragment;
	private ImageView backButton;
	private TextView registerButton;
	private boolean authorization;
	/**
	 * Titles indexed by stackIndex; -1 means empty and 0 is the root fragment's title.
	 */
	private String[] titleStack = new String[5];
	private int stackIndex = -1;

    /**
     * Takes a String, so this overloads rather than overrides Activity.setTitle(CharSequence);
     * String arguments pick this version, which writes to the custom title TextView.
     */
    void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_zhibo_log_title);
        titleView.setText(title);
    }

    void setBackVisible(boolean visible) {
        // INVISIBLE keeps the button's layout space, so the title does not shift.
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ImmerseStatusBar.setStatusBarColor(this,R.color.title);
		setContentView(R.layout.zhibo_login);
		initViews();
        TextView titleView = (TextView) findViewById(R.id.tv_zhibo_log_title);
        // The root title is whatever text the layout defines for the title view.
        String title = titleView.getText().toString();
		initFragment(logFragment, title);

    }

	private void initViews(){
		Intent intent = getIntent();
		if (intent != null){
			authorization = intent.getBooleanExtra("AUTHORIZATION", false);
		}
		logContainer = (FrameLayout) findViewById(R.id.fl_zhibo_log);
		backButton = (ImageView) findViewById(R.id.iv_zhibo_back);
		registerButton = (TextView) findViewById(R.id.tv_zhibo_register);
		registerButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!back()) {
                    ZhiboLoginActivity.this.finish();
                }
            }
        });

		Bundle bundle = new Bundle();
		// The same Bundle instance is given to both fragments as their arguments.
		bundle.putBoolean("AUTHORIZATION", authorization);
		
		if (logFragment == null){
			logFragment = new ZhiboLogFragment();
			logFragment.setArguments(bundle);
			setBackVisible(true);
		}
		
		if (registerFragment == null){
			registerFragment = new ZhiboRegisterFragment();
            registerFragment.setArguments(bundle);
		}
	}

    public boolean back() {
        boolean retVal = false;
        // Only entries above the root can be popped. For example, after opening registration
        // stackIndex is 1, and back lowers it to 0 and restores the login title.
        if (stackIndex > 0) {
            stackIndex--;
            getSupportFragmentManager().popBackStack();
            setTitle(titleStack[stackIndex]);
            retVal = true;
        }
        return retVal;
    }

    public void initFragment(Fragment fragment, String title) {
        setTitle(title);

        stackIndex++;
        if (stackIndex >= titleStack.length) {
            // Grows by doubling when full; pushing a sixth title turns length 5 into 10.
            titleStack = Arrays.copyOf(titleStack, titleStack.length * 2);
        }
        titleStack[stackIndex] = title;
        if (fragmentAdded) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zhibo_log, fragment).addToBackStack((String) null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zhibo_log, fragment).commit();
            fragmentAdded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // At the root, default back handling takes over and closes the activity.
        if (!back())
            super.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zhibo_register:
			// Each tap pushes the registration fragment with the localized registration title.
			initFragment(registerFragment,getResources().getString(R.string.zhuce));
			break;

		default:
			break;
		}
	}

}
