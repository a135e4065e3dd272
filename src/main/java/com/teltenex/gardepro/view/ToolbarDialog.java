/*
 * A dialog laid out as a full-width toolbar at the bottom of the screen, with download, delete and
 * original buttons. Each tap posts the integer 1 on the default EventBus under a tag that names
 * the action, and whatever subscribes to that tag does the work. The enable and visibility setters
 * use button fields that are assigned only in onCreate, so they must be called after the dialog
 * has been created, for example after show().
 */
package com.teltenex.gardepro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.teltenex.gardepro.R;

import org.simple.eventbus.EventBus;

/**
 * 使用dialog实现工具栏效果
 */
public class ToolbarDialog extends Dialog implements View.OnClickListener {

    private Button btnDownload;
    private Button btnDelete;
    private Button btnOriginal;

    public ToolbarDialog(Context context) {
        super(context, R.style.ToolbarDialogStyle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_dialog);
        // The dialog cannot be cancelled by the back key or outside taps, so it stays until it is
        // dismissed in code. FLAG_NOT_TOUCH_MODAL below sends touches outside it to the screen
        // underneath.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);  // 窗口外的触摸事件传给下层
        window.setGravity(Gravity.BOTTOM);
        // A dim amount of 0 leaves the content behind the toolbar undimmed, so it reads as part of
        // the page.
        window.setDimAmount(0);
        // Zero decor padding plus a MATCH_PARENT width makes the bar span the full screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnDownload = findViewById(R.id.btn_download);
        //上下左右四个图标的框架,分别为左、上、右、下
        Drawable imgDrawable = getContext().getApplicationContext().getResources().getDrawable(R.drawable.btn_download_icon, null);
        //调整图片大小
        imgDrawable.setBounds(0,0,60, 60);
        // setCompoundDrawables uses the bounds set just above, so the icon is drawn at 60 by 60
        // pixels rather than at its own size.
        btnDownload.setCompoundDrawables(imgDrawable,null,null,null);
        btnDownload.setOnClickListener(this);

        btnDelete = findViewById(R.id.btn_delete);
        //上下左右四个图标的框架,分别为左、上、右、下
        imgDrawable = getContext().getApplicationContext().getResources().getDrawable(R.drawable.btn_delete_icon, null);
        //调整图片大小
        imgDrawable.setBounds(0,0,60, 60);
        btnDelete.setCompoundDrawables(imgDrawable,null,null,null);
        btnDelete.setOnClickListener(this);

        btnOriginal = findViewById(R.id.btn_original);
        //上下左右四个图标的框架,分别为左、上、右、下
        imgDrawable = getContext().getApplicationContext().getResources().getDrawable(R.drawable.btn_original_icon, null);
        //调整图片大小
        imgDrawable.setBounds(0,0,60, 60);
        btnOriginal.setCompoundDrawables(imgDrawable,null,null,null);
        btnOriginal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download : {
                // The payload is always 1, so subscribers tell the actions apart by the tag string
                // alone.
                EventBus.getDefault().post(1, "GALLERY_TO_DOWNLOAD");
                break;
            }
            case R.id.btn_delete : {
                EventBus.getDefault().post(1, "GALLERY_TO_DELETE");
                break;
            }
            case R.id.btn_original : {
                EventBus.getDefault().post(1, "GALLERY_TO_ORIGINAL");
                break;
            }
            default:

        }
    }

    public void setBtnDownloadEnable(boolean enable) {
        btnDownload.setEnabled(enable);
    }

    public void setBtnDeleteEnable(boolean enable) {
        btnDelete.setEnabled(enable);
    }

    public void setBtnOriginalEnable(boolean enable) {
        btnOriginal.setEnabled(enable);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE. GONE also frees the
     * button's space in the bar.
     */
    public void setBtnDownloadVisible(int visible) {
        btnDownload.setVisibility(visible);
    }

    public void setBtnOriginalVisible(int visible) {
        btnOriginal.setVisibility(visible);
    }
}
