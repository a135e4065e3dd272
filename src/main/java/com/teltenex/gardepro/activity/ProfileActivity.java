/*
 * Shows the user saved in the application (name, email and sex icon) and routes taps to logout,
 * profile editing, and the about, feedback, help, messages and privacy screens. refreshProfile
 * draws from the saved user. Once per screen instance, it also asks the server for a fresh profile
 * unless the local IP matches the device hotspot prefix. The reply is saved and drawn again
 * through refreshProfile. Returning from the edit window with RESULT_OK also redraws from the
 * saved user, and logout clears the session and token before handing over to the login screen.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.User;
import com.teltenex.gardepro.view.ProfileEditWindow;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

/**
 * 个人信息页-init
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
	private static final String TAG = "ProfileActivity";

    /**
     * Request code for the edit window; only an OK result triggers a redraw.
     */
    public static final int REQUEST_TO_PROFILE_EDIT = 1;

    private TextView tvName;
    private TextView tvEmail;
    private ImageView ivSex;
    private Button btnEdit;
    private ImageView[] ivSettings;
    private Button btnLogout;

    private LinearLayout llClickToLogin;
    private LinearLayout llUserProfile;
    private LinearLayout llMessages;
    private LinearLayout llFeedback;
    private LinearLayout llFeedbackOut;
    private LinearLayout llHelpandFaq;
    private LinearLayout llAbout;
    private LinearLayout llPrivacyPolicy;

	//启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	public static Intent createIntent(Context context) {
		return new Intent(context, ProfileActivity.class);
	}
	

	//生命周期、onCreate和onDestroy<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private boolean isSettingChanged = false;
	/**
	 * Starts false on each new instance, so reopening this screen fetches the profile again.
	 */
	private boolean isUserRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		initView();
		initData();
		initEvent();
	} 



	@Override
	public void initView() {//必须调用
        tvName = findView(R.id.tv_profile_name);
        tvEmail = findView(R.id.tv_profile_email);
        ivSex = findView(R.id.iv_profile_sex);
        btnEdit = findView(R.id.btn_profile_edit);
        btnLogout = findView(R.id.btn_logout);

        llClickToLogin = findView(R.id.ll_click_to_login);
        llUserProfile = findView(R.id.ll_user_profile);
        llMessages = findView(R.id.ll_messages);
        llFeedback = findView(R.id.ll_feedback);
        llFeedbackOut = findView(R.id.ll_feedback_out);
        llHelpandFaq = findView(R.id.ll_helpandfaq);
        llAbout = findView(R.id.ll_about);
        llPrivacyPolicy = findView(R.id.ll_privacy_policy);


        Log.d(TAG,"BuildConfig Feedback:1");
        // The outer feedback row is always shown.
        llFeedbackOut.setVisibility(View.VISIBLE);

    }

	@Override 
	public void initData() {//必须调用
		// Draws from the saved user first; fresh server data, when requested, redraws later.
		refreshProfile();
	}


	@Override
	public void initEvent() {//必须调用
        btnEdit.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        llClickToLogin.setOnClickListener(this);
        llMessages.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llHelpandFaq.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llPrivacyPolicy.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	//点击事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onClick(View v) {
		if(ToolUtil.avoidRepeatClick(v)){
			return;
		}

		switch (v.getId()){
            case R.id.btn_logout:
                // The session is cleared and the token set to null before the login screen opens,
                // and this screen finishes so Back does not return to it.
                MyApplication.getInstance().logout();
                MyApplication.getInstance().saveToken(null);

                intent = LoginActivity.createIntent(context);
                toActivity(intent);

                finish();
                break;
            case R.id.btn_profile_edit:
                User currentUser = MyApplication.getInstance().getCurrentUser();
                // With no saved user there is nothing to edit (the window saves into that user).
                if (currentUser == null) {
                    break;
                }
                // The edit window gets the current name, sex and package name; on return only an
                // OK result redraws.
                intent = ProfileEditWindow.createIntent(context,currentUser.getName(), currentUser.getSex(), getPackageName());
                toActivity(intent,REQUEST_TO_PROFILE_EDIT, false);
                break;
            case R.id.ll_about:
                intent = AboutActivity.createIntent(context);
                toActivity(intent);
                break;
            case R.id.ll_click_to_login:
                // This row starts login with a plain startActivity and leaves this screen open
                // beneath it.
                startActivity(LoginActivity.createIntent(this));
                break;
            case R.id.ll_feedback:  //意见反馈
                Log.d("ll_feedback:");
                intent = FeedbackActivity.createIntent(context);
                toActivity(intent);
                break;
            case R.id.ll_helpandfaq:  //帮助和问答
                Log.d("ll_helpandfaq:");
                intent = HelpAndFaqActivity.createIntent(context);
                toActivity(intent);
                break;
            case R.id.ll_messages:
                intent = MessagesActivity.createIntent(context);
                toActivity(intent);
                break;
            case R.id.ll_privacy_policy:
                intent = PrivacyPolicyActivity.createIntent(context);
                toActivity(intent);
                break;

		}
	}


    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

    @Override
	public void onHttpSuccess(int requestCode, int resultCode, String resultJson) {
        if (requestCode == HttpRequest.CODE_USER_PROFILE_GET) {
            // Only result code 23100 is handled; any other code leaves the shown profile as it
            // was.
            if (resultCode == 23100) {
                try {
                    User user = JSON.parseObject(resultJson, User.class);

                    // Saved before the redraw, since refreshProfile reads the application's
                    // current user rather than this parsed object.
                    MyApplication.getInstance().saveCurrentUser(user);

                    // isUserRequested is already true by now, so this redraw sends no second
                    // request.
                    refreshProfile();
                } catch (Exception e) {
                    hideLoading();
                    showShortToast(R.string.em_login_failed_g5a6r7p8r9o);
                }
            }

        }
    }

	@Override
	public void onHttpError(int requestCode, Exception e) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Masking to 16 bits means 0x10001 still matches REQUEST_TO_PROFILE_EDIT (1).
			switch (requestCode & 0xffff) {
                case REQUEST_TO_PROFILE_EDIT:
                    refreshProfile();
                    break;
				default:
					break;
			}
		}
	}

	private void refreshProfile() {
        User currentUser = MyApplication.getInstance().getCurrentUser();

        // The guest branch needs a saved user with id 999999999; a null user falls to the other
        // branch, which shows the profile block with empty fields and can still send the request.
        if (currentUser != null && currentUser.getId() == 999999999) { //游客
            // Guests see neither the profile block nor logout, and llClickToLogin keeps whatever
            // visibility the layout gives it.
            llUserProfile.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);

            tvName.setText(currentUser.getName());
        } else {//非游客
            llUserProfile.setVisibility(View.VISIBLE);
            llClickToLogin.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);

            if (currentUser != null) {
                tvEmail.setText(currentUser.getEmail());

                if (currentUser.getName() != null) {
                    tvName.setText(currentUser.getName());
                } else  {
                    tvName.setText(currentUser.getEmail().split("@")[0]);
                }

                // Sex 2 shows the female icon, 1 the male icon, and any other value clears the
                // image.
                if (currentUser.getSex() == 2) {
                    ivSex.setImageDrawable(context.getResources().getDrawable(R.drawable.sex_female, null));
                } else if (currentUser.getSex() == 1) {
                    ivSex.setImageDrawable(context.getResources().getDrawable(R.drawable.sex_male, null));
                } else {
                    ivSex.setImageDrawable(null);
                }
            }

            //更新用户信息
            if (!isUserRequested && !ToolUtil.getIP(context).contains("192.168.8")) {
                // Requested once per screen, as the reply redraws through here. On an address
                // containing 192.168.8 no request is sent, and only the saved copy is shown.
                isUserRequested = true;
                // The reply returns to onHttpSuccess under the profile request code, which saves
                // it and redraws.
                HttpRequest.getUser(MyApplication.getInstance().getCurrentUserId(),  new OnHttpResponseListenerImpl(this));
            }

        }
    }

}
