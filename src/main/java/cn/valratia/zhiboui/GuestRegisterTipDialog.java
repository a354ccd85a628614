/*
 * Prompts the user to register or log in, offering three third-party login buttons and a phone
 * login. onCreate builds a ThreedLoginUtil and borrows its progress dialog. onViewCreated switches
 * between guest and logged-in content using isGuest, fills in the optional title and tip, and
 * shows or hides login buttons according to the channel id. Callers set the guest flag, title and
 * tip before showing. Both show overloads refuse to add the fragment again while it is active, and
 * the transaction overload refreshes the content in place instead.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboutil.ThreedLoginUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;

public class GuestRegisterTipDialog extends DialogFragment implements View.OnClickListener {

    private TextView tipContentView,titleView;
    private LinearLayout visitorContentLayout;
    private boolean isGuest;
    /**
     * Buttons that show the loading dialog on click; phone login is excluded because it opens an
     * activity instead.
     */
    private int loginButtonIds[]={R.id.ll_weixin_login,R.id.ll_qq_login,R.id.ll_weibo_login};
    private OnDismissListener dismissListener;

    ThreedLoginUtil loginUtil;
    protected LiveProgressDialog loadingDialog;
    private TextView tipContentSecondView;

    private static final String TAG = GuestRegisterTipDialog.class.getSimpleName();
    private String tipContent;
    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public void setGuest(boolean isguest){
        this.isGuest=isguest;
    }

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnDismissListener{
        void onDismissed();
    }

    public static GuestRegisterTipDialog newInstance(){
        return new GuestRegisterTipDialog();
    }

    /**
     * True if the dialog is showing, or the fragment is added, visible or being removed. Both show
     * overloads use this to avoid adding the fragment a second time.
     */
    public boolean isDialogActive(){
        return (getDialog()!=null&&getDialog().isShowing()) ||isAdded()||isVisible() || isRemoving();
    }

    public ThreedLoginUtil getLoginUtil(){
        return loginUtil;
    }

    @Override
    public void onClick(View view) {
        // The loading dialog appears before the matching login starts, and only for ids in
        // loginButtonIds.
        for(int id:loginButtonIds) {
            if (id == view.getId()) {
                loadingDialog.show();
                break;
            }
        }
        switch (view.getId()){
            case R.id.ll_weixin_login:{
                loginUtil.loginWechat();
            }break;
            case R.id.ll_qq_login:{
                loginUtil.loginQQ();
            }break;
            case R.id.ll_phone_login:{
                Intent loginIntent = new Intent(getActivity(), ZhiboLoginActivity.class);
                // Starts the login activity with request code 102, so the result arrives in the
                // hosting activity, and closes this prompt.
                ZhiboUIUtils.startActivityForResultWithAnim(getActivity(), 102, loginIntent, R.anim.slide_from_right, R.anim.slide_to_left);
                dismiss();
            }break;
            case R.id.ll_weibo_login:{
                loginUtil.loginWeibo();
            }break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so that loadingDialog exists before any button
        // can be clicked.
        loginUtil=new ThreedLoginUtil(getActivity());
        loginUtil.setRefCode("2");
        loadingDialog = loginUtil.progressDialog; // the login util dismisses it when a login ends or fails
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the full screen width and is centered. A touch outside the dialog cancels it.
        Dialog dialog =new Dialog(getActivity(),R.style.Dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.mystyleforred;

        window.getAttributes().width= getResources().getDisplayMetrics().widthPixels;

        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_guest_register_tip, container);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener!=null){
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tipContentView=(TextView)view.findViewById(R.id.tv_tip_content);
        titleView=(TextView)view.findViewById(R.id.tv_title);
        tipContentSecondView=(TextView)view.findViewById(R.id.tv_tip_content1);
        visitorContentLayout=(LinearLayout)view.findViewById(R.id.ll_visitor_content);
        // Guests see the second tip line and not the visitor block; logged-in users see the
        // reverse.
        if(isGuest){//游客设置显示内容

            tipContentSecondView.setVisibility(view.VISIBLE);
            visitorContentLayout.setVisibility(view.GONE);

        }else {//登录用户

            tipContentSecondView.setVisibility(view.GONE);
            visitorContentLayout.setVisibility(view.VISIBLE);


        }



        // A null or empty tip or title leaves the layout's default text in place.
        if (!TextUtils.isEmpty(tipContent)) {
            tipContentView.setText(tipContent);
        }

        if(!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }


        // The channel id decides which buttons are visible. For example, "2501" shows QQ and
        // leaves Weibo as laid out; "2801" hides QQ and shows Weibo; "3000" hides both; an empty
        // id hides QQ and leaves Weibo as laid out.
        String channelcode= UtilManager.getInstance().getPhone(getActivity()).getChannelId();

        if(!TextUtils.isEmpty(channelcode))
        {
            if(channelcode.startsWith("20")||channelcode.startsWith("25")){

                if(channelcode.startsWith("20")&&channelcode.equalsIgnoreCase("29099")){
                    view.findViewById(R.id.ll_qq_login).setVisibility(View.GONE);
                }else {
                    view.findViewById(R.id.ll_qq_login).setVisibility(View.VISIBLE);
                }
            }
            else {
                view.findViewById(R.id.ll_qq_login).setVisibility(View.GONE);

                if(channelcode.startsWith("28")){
                    view.findViewById(R.id.ll_weibo_login).setVisibility(View.VISIBLE);
                }
                else {
                    view.findViewById(R.id.ll_weibo_login).setVisibility(View.GONE);
                }
            }
        }
        else {
            view.findViewById(R.id.ll_qq_login).setVisibility(View.GONE);
        }

        // All four buttons route to onClick, including any hidden above.
        view.findViewById(R.id.ll_weixin_login).setOnClickListener(this);
        view.findViewById(R.id.ll_qq_login).setOnClickListener(this);
        view.findViewById(R.id.ll_phone_login).setOnClickListener(this);
        view.findViewById(R.id.ll_weibo_login).setOnClickListener(this);
    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret=0;
        if(isDialogActive()){
            if(isGuest){//游客设置显示内容

                tipContentSecondView.setVisibility(View.VISIBLE);
                visitorContentLayout.setVisibility(View.GONE);

            }else {//登录用户

                tipContentSecondView.setVisibility(View.GONE);
                visitorContentLayout.setVisibility(View.VISIBLE);
            }



            if (!TextUtils.isEmpty(tipContent)) {
                tipContentView.setText(tipContent);
            }

            if(!TextUtils.isEmpty(title))
            {
                titleView.setText(title);
            }
        }
        else {
            ret= super.show(transaction, tag);
        }
        return ret;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        boolean isDialogActived=false;
        isDialogActived=isDialogActive();
        if(!isDialogActived) {
            super.show(manager, tag);
        }
    }

}
