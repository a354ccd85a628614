/*
 * Lets the user edit their nickname inside the settings activity. onCreateView turns the "gender"
 * argument into a code, wires the activity's toolbar save label and the fragment's own edit box
 * and clear icon, then fills the box from the logged-in user. A save click trims and checks the
 * name, registers a callback that pops this fragment off the back stack, and sends the gender
 * code, name, birthday and signature in one edit call. onResume swaps the toolbar back arrow for
 * the save and cancel labels, so it needs the views that initViews looked up in the activity.
 */
package cn.valratia.zhibofragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.ZhiboSetActivity;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhiboNiNameFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private ZhiboSetActivity activity;
	private EditText nameEditText;
	private ImageView clearButton;
	private TextView saveView;
	private TextView cancelView;
	private String gender;
	private String genderCode;
	private String nickName;
	private ImageView backView;

	/**
	 * 过滤阿拉伯字符
	 */
	private InputFilter arabicFilter = new InputFilter() {
		// The class covers the range U+0600–U+06FF.
		Pattern pattern = Pattern.compile("[\u0600-\u06ff]",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

		// One match anywhere in the inserted chunk rejects all of it, because returning "" drops
		// the insertion. Returning null keeps it as typed.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher matcher = pattern.matcher(source);
			if (matcher.find()) {
				return "";
			} else {
				return null;
			}
		}
	};

	/**
	 * Without a local user, nickName keeps its earlier value, which is null on first show. The
	 * cursor goes to the end: a 4-char nickname gives selection 4, and null gives 0.
	 */
	private void showNickName() {
		if (AppKernelManager.localUser != null) {
			nickName = AppKernelManager.localUser.getApszNickName();
		}
		nameEditText.setText(nickName);
		nameEditText.requestFocus();
		nameEditText.setSelection(nickName == null ? 0 : nickName.length());
	}
	
	
	private void initViews() {
		// The save, cancel and back views belong to the host activity's layout, not rootView.
		// onResume uses all three without a check.
		if(activity != null){
			saveView = (TextView) activity.findViewById(R.id.tv_baocun);
			cancelView = (TextView) activity.findViewById(R.id.tv_cancle);
			backView = (ImageView) activity.findViewById(R.id.iv_zhibo_set_back);
			
			saveView.setOnClickListener(this);
		}
		
		nameEditText = (EditText) rootView.findViewById(R.id.et_name);
		nameEditText.setFocusableInTouchMode(true);
		nameEditText.requestFocus();
		clearButton = (ImageView) rootView.findViewById(R.id.iv_cancel);
		clearButton.setOnClickListener(this);
		nameEditText.setOnClickListener(this);
		nameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while there is text. INVISIBLE keeps its layout space
				// so the box does not shift.
				if (nameEditText.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be ZhiboSetActivity.
		activity = (ZhiboSetActivity) getActivity();
		rootView = inflater.inflate(R.layout.zhibo_niname_frag, container, false);
		// getArguments() must be non-null. Any value other than exactly "男", including a missing
		// one, maps to "1".
		gender = getArguments().getString("gender");
		if("男".equals(gender)){
			genderCode = "0";
		}else{
			genderCode = "1";
		}
		initViews();
		showNickName();
		return rootView;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Clearing fires afterTextChanged, which then hides this icon.
		case R.id.iv_cancel:
			//清空编辑框内容
			nameEditText.setText("");
			break;
		case R.id.tv_baocun:
			// Checks run in order: empty after trim, over 10 chars, then flagged by
			// minganContentResult. Each failure shows a toast and returns before any request; e.g.
			// "  abc  " becomes "abc", length 3, and passes.
			String name = nameEditText.getText().toString();
			name = name.trim();
			FragmentActivity activity;
			if (name.length() <= 0) {
				activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					ZhiboUIUtils.showShortToast(MyApplication.application, getActivity().getResources().getString(R.string.niname1));
				}
				return;
			}
			if (name.length() > 10) {
				activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					ZhiboUIUtils.showShortToast(MyApplication.application, getActivity().getResources().getString(R.string.niname_long));
				}
				return;
			}
			
			if(ZhiboContext.minganContentResult(name)){
				ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.mingan));
				return; 
			}

				// The listener is registered before editUserInfo is called. It pops the back stack
				// only while the activity is alive and not finishing.
				UserSet.setOnNiChengEditOkListener(new UserSet.onNiChengEditOkListener() {
					@Override
					public void onEditOk(String nchng) {
						FragmentActivity activity = getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.getSupportFragmentManager().popBackStackImmediate();
						}
					}
				});
				String qianming;
				// An empty signature falls back to the qianming2 string resource, and the current
				// birthday and token are passed through unchanged.
				if (TextUtils.isEmpty(AppKernelManager.localUser.getQianMing())) {
					qianming = getActivity().getResources().getString(R.string.qianming2);
				} else {
					qianming = AppKernelManager.localUser.getQianMing();
				}
				UserSet.editUserInfo(genderCode, name, AppKernelManager.localUser.getBirthdayDay(), qianming,
						getActivity(), AppKernelManager.localUser.getToken());
			break;
		case R.id.et_name:
			// Tapping the edit box asks for the soft keyboard explicitly.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(nameEditText, 0);
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		HMTAgent.onResume(getContext());
		backView.setVisibility(View.GONE);
		saveView.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.VISIBLE);
	}
}
