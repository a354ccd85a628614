/*
 * Intro page of real-name verification, with a confirm button and a terms link. Confirm asks the
 * host RZActivity to put a content fragment in its container on the back stack, so back returns
 * here. The terms link starts FuwutiaokuanFragment through an Intent when the network is
 * available, and otherwise shows a network error toast.
 */
package cn.valratia.zhiboshimingrz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhibofragment.FuwutiaokuanFragment;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

/**
 * 实名认证首页，可查看《服务条款》
 * 
 */
public class RZFirstFragment extends Fragment implements View.OnClickListener {

	private View rootView;

	private Button okButton;

	private TextView agreementView;

	/**
	 * Cast in onCreateView, so this fragment must be hosted by RZActivity.
	 */
	private RZActivity activity;

	private RZContentFragment contentFragment;

	private void bindViews() {
		okButton = (Button) rootView.findViewById(R.id.btn_ok);
		agreementView = (TextView) rootView.findViewById(R.id.tv_xieyi);
		// This page's own instance, separate from RZActivity's contentFragment field; it is
		// created once and reused on repeated confirm taps.
		if (contentFragment == null) {
			contentFragment = new RZContentFragment();
		}
		okButton.setOnClickListener(this);
		agreementView.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.rz_first_frag, container, false);
		activity = (RZActivity) getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			activity.initFragmentAddback(contentFragment);
			break;
		case R.id.tv_xieyi:
			if (UtilNet.isNetworkAvailable(getActivity())) {
				// The target class is started as an activity through startActivity.
				Intent intent = new Intent(getActivity(),
						FuwutiaokuanFragment.class);
				startActivity(intent);
			} else {
				ZhiboUIUtils.showShortToast(MyApplication.application, getResources()
                        .getString(R.string.netword_error));
			}
			break;
		default:
			break;
		}

	}

}
