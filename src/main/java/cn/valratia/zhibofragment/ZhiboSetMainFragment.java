package cn.valratia.zhibofragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.valratia.zhiboactivity.ZhiboQianActivity;
import cn.valratia.zhiboactivity.ZhiboSetActivity;
import cn.valratia.zhiboshimingrz.RZActivity;
import cn.valratia.zhiboui.SexDialog;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.pink.live.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

/**
 * 个人资料 (ZhiboSetActivity setTpye 0, or the profile row of ZhiboSetFragment): id, nickname
 * (→ ZhiboNiNameFragment), sex (SexDialog → ZhiboSetActivity.SetSex), age (date picker →
 * setBrith), signature (→ ZhiboQianActivity) and real-name check (→ RZActivity). Values are read
 * from the host activity, which reads AppKernelManager.localUser; {@link #refresh()} re-reads them.
 */
public class ZhiboSetMainFragment extends Fragment implements View.OnClickListener {
	private static WeakReference<ZhiboSetMainFragment> shown = new WeakReference<ZhiboSetMainFragment>(null);

	private ZhiboSetActivity hostActivity;
	private TextView idText;
	private TextView nickText;
	private TextView sexText;
	private TextView ageText;
	private TextView qianText;
	private SexDialog sexDialog;
	private ZhiboNiNameFragment nickFragment;

	/** Shows the current profile values again on the page, when it is on screen. */
	public static void refresh() {
		ZhiboSetMainFragment fragment = shown.get();
		if (fragment != null && fragment.isAdded() && fragment.idText != null) {
			fragment.showValues();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = (ZhiboSetActivity) getActivity();
		View rootView = inflater.inflate(R.layout.zhibo_setmain_frag, container, false);
		idText = (TextView) rootView.findViewById(R.id.tv_setmain_id);
		nickText = (TextView) rootView.findViewById(R.id.tv_setmain_nick);
		sexText = (TextView) rootView.findViewById(R.id.tv_setmain_sex);
		ageText = (TextView) rootView.findViewById(R.id.tv_setmain_age);
		qianText = (TextView) rootView.findViewById(R.id.tv_setmain_qian);
		rootView.findViewById(R.id.ll_setmain_nick).setOnClickListener(this);
		rootView.findViewById(R.id.ll_setmain_sex).setOnClickListener(this);
		rootView.findViewById(R.id.ll_setmain_age).setOnClickListener(this);
		rootView.findViewById(R.id.ll_setmain_qian).setOnClickListener(this);
		rootView.findViewById(R.id.ll_setmain_rz).setOnClickListener(this);
		shown = new WeakReference<ZhiboSetMainFragment>(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) getActivity().findViewById(R.id.tv_zhibo_set_title);
		title.setText("个人资料");
		getActivity().findViewById(R.id.iv_zhibo_set_back).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.tv_baocun).setVisibility(View.GONE);
		getActivity().findViewById(R.id.tv_cancle).setVisibility(View.GONE);
		showValues();
	}

	void showValues() {
		if (AppKernelManager.localUser == null) {
			return;
		}
		hostActivity.loadData();
		idText.setText("ID：" + hostActivity.getUid());
		nickText.setText(hostActivity.getNiName());
		sexText.setText(hostActivity.getSex());
		ageText.setText(hostActivity.getAnchorAge());
		String mood = hostActivity.getUserMood();
		qianText.setText(TextUtils.isEmpty(mood) ? getString(R.string.qianming2) : mood);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setmain_nick:
			if (nickFragment == null) {
				nickFragment = new ZhiboNiNameFragment();
			}
			Bundle args = new Bundle();
			args.putString("gender", hostActivity.getSex());
			nickFragment.setArguments(args);
			hostActivity.initFragmentAddback(nickFragment);
			break;
		case R.id.ll_setmain_sex:
			if (sexDialog == null) {
				sexDialog = new SexDialog(getActivity(), R.style.dialog3, new SexDialog.ChongDialogListener() {
					@Override
					public void onDialogClick(View view) {
						switch (view.getId()) {
						case R.id.ll_sex_nan:
							hostActivity.SetSex(false);
							sexText.setText(R.string.moresettingmydataupdate_txt_sex_male);
							break;
						case R.id.ll_sex_nv:
							hostActivity.SetSex(true);
							sexText.setText(R.string.moresettingmydataupdate_txt_sex_female);
							break;
						default:
							break;
						}
						sexDialog.dismiss();
					}
				});
			}
			sexDialog.show();
			break;
		case R.id.ll_setmain_age:
			Calendar now = Calendar.getInstance();
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					hostActivity.setBrith(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
				}
			}, now.get(Calendar.YEAR) - 20, 0, 1).show();
			break;
		case R.id.ll_setmain_qian:
			startActivity(new Intent(getActivity(), ZhiboQianActivity.class));
			break;
		case R.id.ll_setmain_rz:
			startActivity(new Intent(getActivity(), RZActivity.class));
			break;
		default:
			break;
		}
	}
}
