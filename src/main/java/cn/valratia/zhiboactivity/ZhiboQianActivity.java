/*
 * Lets the signed-in user edit a signature of at most 25 characters and save it through
 * UserSet.editUserInfo. onCreate copies the user's current sex, birthday and nickname from
 * AppKernelManager.localUser into fields, because the edit call resends them with the new
 * signature. initViews fills the box with the current signature, puts the cursor at its end and
 * shows a clear icon only while there is text. The commit button validates the trimmed text before
 * saving, and the activity finishes when the save callback reports success.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

public class ZhiboQianActivity extends ActivityEx implements View.OnClickListener {
    private TextView backView;
    private TextView commitView;
    private EditText signatureEdit;

    private ImageView clearView;
    /**
     * sex is held as "1" or "0" from localUser.isMbSex(), and signature is set only when commit is
     * tapped.
     */
    String sex, birthday, nickname, signature;

    private void initViews() {
        backView = (TextView) findViewById(R.id.tv_qian_back);
        commitView = (TextView) findViewById(R.id.tv_qian_commit);
        clearView = (ImageView) findViewById(R.id.iv_kong);
        signatureEdit = (EditText) findViewById(R.id.et_qian);
        signatureEdit.setFocusableInTouchMode(true);
        signatureEdit.requestFocus();
        signatureEdit.setText(AppKernelManager.localUser.getQianMing());
        int len = signatureEdit.getText().length();
        // Moves the cursor to the end of the prefilled text; for example, a 10-character signature
        // puts it at index 10.
        signatureEdit.setSelection(len);
        backView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        signatureEdit.setOnClickListener(this);
        signatureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                // Runs after every edit, including the setText("") from the clear icon. INVISIBLE
                // rather than GONE keeps the icon's space in the layout.
                if (signatureEdit.getText().length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.INVISIBLE);

                }

            }
        });

    }

    public void UpdateUserInfo(Context mAContext) {
        // The sex value is normalized to "0" or "1", and the local user's token is passed with the
        // edit. Only the success callback closes the screen.
        UserSet.editUserInfo("0".equals(sex) ? "0" : "1", nickname, birthday, signature, this, new UserSet.IOnEditSuc() {

            @Override
            public void onSuc() {
                finish();

            }
        }, AppKernelManager.localUser.getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qian_back:
                finish();
                break;
            case R.id.tv_qian_commit:
                // Trimmed first, so leading and trailing spaces count neither toward the limit nor
                // as content; "   " becomes empty and gets the first toast.
                signature = signatureEdit.getText().toString().trim();
                // Computed before the checks, so it runs even for text rejected earlier. The
                // checks are ordered: empty, then longer than 25 (26 fails, 25 passes), then
                // sensitive content. Only text passing all three is saved.
                boolean hasban = ZhiboContext.minganContentResult(signature);
                if (signature.length() == 0) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.qianming1));
                } else if (signature.length() > 25) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.neirong25));
                } else if (hasban) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.mingan));
                } else {
                    UpdateUserInfo(ZhiboQianActivity.this);
                }
                break;
            case R.id.et_qian:
                // Tapping the field explicitly asks the input method to show the keyboard for it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(signatureEdit, 0);
                break;
            case R.id.iv_kong:
                signatureEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmerseStatusBar.setStatusBarColor(this, R.color.title);
        setContentView(R.layout.zhibo_activity_qian);

        // Read before initViews and kept so the save can resend these unchanged values with the
        // new signature.
        birthday = AppKernelManager.localUser.getBirthdayDay();
        sex = AppKernelManager.localUser.isMbSex() ? "1" : "0";
        nickname = AppKernelManager.localUser.getApszNickName();
        UtilLog.info("content", sex + "__" + birthday + "__" + nickname);
        initViews();

    }

}
