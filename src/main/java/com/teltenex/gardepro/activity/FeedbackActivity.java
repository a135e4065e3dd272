/*
 * Collects a feedback message, a contact email and up to three images, and uploads them on a
 * background thread once the user confirms. The email field strips spaces as the user types. It is
 * prefilled on resume from the saved feedback email, or else from the current user's email, and
 * the value is saved again on every send attempt that passes validation. Images come from the
 * Matisse picker, which opens only once read-storage permission is held. The picked Uris are kept
 * in mSelectedImages and shown in three fixed ImageViews, and the add button and the image row are
 * toggled so that only one of them is visible at a time.
 */
package com.teltenex.gardepro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.andreabaccega.widget.FormEditText;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.classichu.lineseditview.LinesEditView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.feedback.UploadFeedBackInfo;
import com.teltenex.gardepro.manage.DataManager;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Replaced as a whole by each picker result, and cleared by the clear button or after a
     * successful upload.
     */
    private List<Uri> mSelectedImages;

    private static final int MAXCOLUMN = 3;

    /**
     * Side length of each square thumbnail, one third of the app screen width; for example, 1080
     * px gives 360 px.
     */
    private int wImageColumn = ScreenUtils.getAppScreenWidth() / MAXCOLUMN;

    private LinearLayout ll_addimages;

    private RelativeLayout ll_images;

    private Button btn_clear_pics_selected;

    private FormEditText fetEmail;

    private LinesEditView text;

    private Button btn_sendfeedback;

    private ImageView iv1;

    private ImageView iv2;

    private ImageView iv3;

    /**
     * Holds iv1, iv2 and iv3 in order, so the i-th picked image goes into ivs.get(i).
     */
    private List<ImageView> ivs;

    private static final int REQUEST_CODE_CHOOSE_IMAGES = 1;


    /**
     * Only read access to external storage is needed to browse images in the picker.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    public static Intent createIntent(BaseActivity context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ll_images = findViewById(R.id.ll_images);
        ll_addimages = findViewById(R.id.ll_addimages);
        Log.d( "onCreate");
        mSelectedImages = new ArrayList<>();
        ivs = new ArrayList<>();
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        ivs.add(iv1);
        ivs.add(iv2);
        ivs.add(iv3);
        btn_clear_pics_selected = findViewById(R.id.btn_clear_pics_selected);
        text = findViewById(R.id.text);
        fetEmail = findView(R.id.et_email);
        fetEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is detached while setText runs, because setText would otherwise
                // call onTextChanged again and recurse without end.
                fetEmail.removeTextChangedListener(this);
                // 去掉空格后把光标移到末尾
                fetEmail.setText(s.toString().replace(" ",""));
                fetEmail.setSelection(fetEmail.getText().length());
                fetEmail.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_sendfeedback = findViewById(R.id.sendfeedback);
        btn_sendfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed into the field before validation, so the value that is
                // checked, saved and uploaded is the trimmed one.
                fetEmail.setText(fetEmail.getText().toString().trim());
                if (!fetEmail.testValidity()){
                    ToastUtils.showLong(R.string.correctemail);
                    return;
                }

                // The email is saved even if the check below stops the send, so it is prefilled on
                // the next resume.
                DataManager.getInstance().saveFeedbackEmail(fetEmail.getText().toString());
                // A send needs either some description text or at least one image; an email alone
                // is rejected.
                if (text.getContentText().length() <= 0 && mSelectedImages.isEmpty()) {
                    ToastUtils.showLong(R.string.fillindesc);
                    return;
                }
                AlertDialog alert = new AlertDialog(context, getString(R.string.sendfeeddialogtitle), getString(R.string.logcollectissue), true, 10, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {
                            showProgressDialog(getString(R.string.sending));
                            // The upload runs off the main thread, and every UI change after it is
                            // posted back through the main handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String content = text.getContentText();

                                        // Any exception thrown here skips the reset and shows the
                                        // error toast instead; the dialog is dismissed in both
                                        // cases.
                                        UploadFeedBackInfo.uploadlog( fetEmail.getText().toString(), content,mSelectedImages,FeedbackActivity.this.context);
                                        ThreadUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                text.setContentText("");
                                                // After a successful send, the list and the text are
                                                // emptied and the add button is shown again.
                                                mSelectedImages.clear();
                                                ll_images.setVisibility(View.GONE);
                                                ll_addimages.setVisibility(View.VISIBLE);
                                                dismissProgressDialog();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e("TSS", "upload log error:" + e.getMessage());
                                        ThreadUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                ToastUtils.showLong(R.string.feedbackerror);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            Log.e("TSS", "upload log cancel");
                        }
                    }
                });
                alert.show();
            }
        });


        ll_addimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after the permission check succeeds.
                requestMorePermissions(v.getContext());
            }
        });
        btn_clear_pics_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("btn_clear_pics_selected onClick");
                // Clears the Uris, drawables and visibility of all three views, then shows the add
                // button again.
                mSelectedImages.clear();
                iv1.setImageDrawable(null);
                iv2.setImageDrawable(null);
                iv3.setImageDrawable(null);
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                ll_images.setVisibility(View.GONE);
                ll_addimages.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The saved feedback email wins. The user's account email is used only when the saved one
        // is blank or only whitespace, and the field is left unchanged when both are missing.
        String email = DataManager.getInstance().getFeedbackEmail();
        if (StringUtils.isTrimEmpty(email)){
            if (MyApplication.getInstance().getCurrentUserEmail() != null){
                fetEmail.setText(MyApplication.getInstance().getCurrentUserEmail());
            }
        }else{
            fetEmail.setText(email);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGES && resultCode == RESULT_OK) {
            // The new result replaces the previous selection rather than adding to it.
            mSelectedImages = Matisse.obtainResult(data);
            int size = mSelectedImages.size();
            // count is min(size, 3), which keeps the index within the three ImageViews in ivs.
            int count = 3;
            if (size <= MAXCOLUMN) {
                count = mSelectedImages.size();
            }
            int width = ScreenUtils.getAppScreenWidth() / count;


            for (int i = 0; i < count; i++) {
                // Each shown view gets a square size of wImageColumn; for example, two picked
                // images fill iv1 and iv2 while iv3 keeps its prior state.
                ivs.get(i).setImageURI(mSelectedImages.get(i));
                ivs.get(i).setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lps = ivs.get(i).getLayoutParams();
                lps.width = wImageColumn;
                lps.height = wImageColumn;
                ivs.get(i).setLayoutParams(lps);
            }
            // The image row is shown, and the add button hidden, only when at least one image was
            // picked.
            if (count > 0) {
                ll_images.setVisibility(View.VISIBLE);
                ll_addimages.setVisibility(View.GONE);
            }

        }
    }

    private void requestMorePermissions(Context context) {
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                Matisse.from(FeedbackActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(3)
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(true)
                        .maxOriginalSize(5)
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_CODE_CHOOSE_IMAGES);
                Log.d( "onHasPermission");

            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                Log.d( "onUserHasAlreadyTurnedDown");
                // Both denial callbacks ask for the permission again with request code 1; no
                // onRequestPermissionsResult handler appears here, so a grant does not open the
                // picker until the add button is tapped again.
                requestPermissions(PERMISSIONS, 1);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                Log.d( "onUserHasAlreadyTurnedDownAndDontAsk");
                requestPermissions(PERMISSIONS, 1);
            }
        });
    }

}
