/*
 * Bottom window that shows the progress of a gallery download and then its outcome. Callers build
 * the launch Intent with createIntent, and onCreate reads the count and single-file flag from it
 * before initView draws the "0/total" counter. While the window is open it is registered on the
 * default EventBus. "GALLERY_TO_DOWNLOAD_PROGRESS" events drive setProgress, which resizes the
 * bar; once everything is done it either closes with RESULT_OK (single mode) or swaps the bar for
 * a total/success/fail summary. "GALLERY_TO_DOWNLOAD_FAILED" shows a failure title and closes a
 * second later, and onDestroy asks subscribers to clear batch items before unregistering.
 */
package com.teltenex.gardepro.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

/**
 * 下载进度窗口
 */

public class DownloadProgressWindow extends BaseBottomWindow implements View.OnClickListener {
    private static final String TAG = "DownloadProgressWindow";

    /**
     * Intent extra keys written by the createIntent overloads and read in onCreate; if a key is
     * absent, the defaults in onCreate apply.
     */
    private static final String DWONLOAD_TOTAL = "DWONLOAD_TOTAL";
    private static final String TOTAL_SIZE = "TOTAL_SIZE";
    private static final String SINGLE_DOWNLOAD = "SINGLE_DOWNLOAD";
    public static final String CONFIRM_SENSOR = "CONFIRM_SENSOR";


    //UI
    private LinearLayout llContainer;
    private LinearLayout llProgress;
    private LinearLayout llProgressContainer;
    private TextView tvProgress;
    private SpinKitView skDownloading;
    private LinearLayout llMsg;
    private TextView tvTitle;
    private TextView tvTotal;
    private TextView tvSuccess;
    private TextView tvFail;

    private Button btnOk;

    /**
     * Count shown as the denominator before the first progress event; later events carry their own
     * total.
     */
    private int downloadTotal;
    private Long totalSize;
    /**
     * When true, the "done/total" counter stays hidden and a finished download closes the window
     * by itself instead of showing the summary.
     */
    private boolean single = false;

    //启动方法
    public static Intent createIntent(Context context, int downloadTotal, Long total_size) {
        return new Intent(context, DownloadProgressWindow.class)
                .putExtra(DWONLOAD_TOTAL, downloadTotal)
                .putExtra(TOTAL_SIZE, total_size);
    }


    public static Intent createIntent(Context context, int downloadTotal, Long total_size, Boolean single) {
        return new Intent(context, DownloadProgressWindow.class)
                .putExtra(DWONLOAD_TOTAL, downloadTotal)
                .putExtra(TOTAL_SIZE, total_size)
                .putExtra(SINGLE_DOWNLOAD, single);
    }

    public static Intent createIntent(Context context, int downloadTotal, Long total_size, Boolean single, Boolean isConfirmSensor) {
        return new Intent(context, DownloadProgressWindow.class)
                .putExtra(DWONLOAD_TOTAL, downloadTotal)
                .putExtra(TOTAL_SIZE, total_size)
                .putExtra(SINGLE_DOWNLOAD, single)
                .putExtra(CONFIRM_SENSOR, isConfirmSensor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_progress_window);

        intent = getIntent();

        // Read before initView because initView prints downloadTotal and checks single; a missing
        // extra gives a total of 1, so the counter starts as "0/1".
        downloadTotal = intent.getIntExtra(DWONLOAD_TOTAL, 1);
        totalSize = intent.getLongExtra(TOTAL_SIZE, 0);
        single = intent.getBooleanExtra(SINGLE_DOWNLOAD, false);

        // Replaces the base window's enter and exit animation resources with R.anim.null_anim.
        exitAnimBottom = R.anim.null_anim;
        enterAnimBottom = R.anim.null_anim;
        initView();
        initData();
        initEvent();

        // Registration lets the @Subscriber methods below receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * 获取控件
     */
    @Override
    public void initView() {
        super.initView();
        llContainer = findView(R.id.ll_download_container);

        llProgress = findView(R.id.ll_progress);
        llProgressContainer = findView(R.id.ll_progress_container);
        tvProgress = findView(R.id.tv_progress);

        skDownloading = findView(R.id.sk_download_single);

        llMsg = findView(R.id.ll_download_msg);
        tvTitle = findView(R.id.tv_download_title);
        tvTotal = findView(R.id.tv_downloaded_total);
        tvSuccess = findView(R.id.tv_downloaded_success);
        tvFail = findView(R.id.tv_downloaded_fail);

        btnOk = findView(R.id.btn_ok);

        // Starts in bar mode with the spinner hidden and the bar and counter shown; the summary
        // panel llMsg is not touched here.
        skDownloading.setVisibility(View.GONE);
        llProgressContainer.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        tvProgress.setText("0/" + downloadTotal);

        if (single) {
            tvProgress.setVisibility(View.GONE);
        } else {
            tvProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置控件数据
     */
    @Override
    public void initData() {
        super.initData();
        intent = getIntent();


    }


    /**
     * 设置控件监听
     */
    @Override
    public void initEvent() {
        btnOk.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // When ToolUtil.avoidRepeatClick returns true the click is dropped, so a fast double tap
        // on OK does not run setResult twice.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_ok:
                setResult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, posts 1 under "FILEDOWNLOADBATCH_CLEARITEMS" so subscribers
        // clear their batch list, then stops receiving progress and failure events.
        super.onDestroy();

        //通知清空批量下载条目
        EventBus.getDefault().post(1, "FILEDOWNLOADBATCH_CLEARITEMS");

        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void setResult() {
        // Returns RESULT_OK with an empty Intent and closes; both the OK button and the
        // single-file auto close end here.
        intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 下载进度
     *
     * @param downloadProgress
     */
    @Subscriber(tag = "GALLERY_TO_DOWNLOAD_PROGRESS")
    public void setProgress(HashMap<String, Object> downloadProgress) {

        // The event map must hold boxed Integer values for the three counts and Long values for
        // the two sizes; a missing key fails on unboxing and a different box type fails the cast.
        int downloadError = (int) downloadProgress.get("downloadError");
        int downloadFinish = (int) downloadProgress.get("downloadFinish");
        // This local shadows the field, so the counter and the summary use the total sent with
        // each event.
        int downloadTotal = (int) downloadProgress.get("downloadTotal");
        long downloadSize = (long) downloadProgress.get("downloadSize");
        long downloadProgressSize = (long) downloadProgress.get("downloadProgress");

        // Failed files count as finished; for example, 2 done plus 1 failed shows "3/…".
        int finish = downloadError + downloadFinish;

        // Whole-number percent by long division, then widened to float: 250 of 1000 bytes gives
        // 100*250/1000 = 25, and 999 of 1000 gives 99, not 99.9.
        float progressPercent = 100L * downloadProgressSize / downloadSize;

        skDownloading.setVisibility(View.GONE);
        llProgressContainer.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);

        // The percent becomes the layout weight of llProgress, for example 25.0 for a quarter.
        LinearLayout.LayoutParams lpProgress = (LinearLayout.LayoutParams) llProgress.getLayoutParams();
        lpProgress.weight = progressPercent;
        llProgress.setLayoutParams(lpProgress);

        tvProgress.setText(finish + "/" + downloadTotal);

        if (single) {
            tvProgress.setVisibility(View.GONE);
        } else {
            tvProgress.setVisibility(View.VISIBLE);
        }

        // Set on every event and overwritten below once the download is complete.
        tvTitle.setText(getString(R.string.downloading_g5a6r7p8r9o));

        // Either test alone is enough: every file has succeeded or failed (3 of 3 with 2 done and
        // 1 failed), or the byte count has reached the size.
        if (finish == downloadTotal || downloadProgressSize == downloadSize) {
            if (single) {
                //下载完成
                tvTitle.setText(getString(R.string.download_success_g5a6r7p8r9o));
                // Waits 1000 ms so the success title can be seen, then returns RESULT_OK through
                // setResult.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult();
                    }
                }, 1000);

            } else {
                //下载完成，显示下载结果
                skDownloading.setVisibility(View.GONE);
                // In batch mode the bar and counter give way to the summary panel, which is filled
                // from this event's total, finished and error counts.
                llProgressContainer.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                llMsg.setVisibility(View.VISIBLE);

                tvTotal.setText(String.valueOf(downloadTotal));
                tvSuccess.setText(String.valueOf(downloadFinish));
                tvFail.setText(String.valueOf(downloadError));

                tvTitle.setText(getString(R.string.downloaded_g5a6r7p8r9o));
            }


        }


    }

    /**
     * The int code is not read; the title switches to the failure text and the window finishes
     * after 1000 ms without calling setResult, so no RESULT_OK is set.
     */
    @Subscriber(tag = "GALLERY_TO_DOWNLOAD_FAILED")
    public void onFail(int code) {
        tvTitle.setText(getString(R.string.download_fail_g5a6r7p8r9o));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "orientation = " + newConfig.orientation);

        // Landscape or undefined orientation fixes the container width at 1000 pixels, and any
        // other orientation restores MATCH_PARENT; the null check skips the resize when the
        // container has no layout params.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.llContainer.getLayoutParams();
            if (lp != null) {
                lp.width = 1000;
                this.llContainer.setLayoutParams(lp);
            }
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.llContainer.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.llContainer.setLayoutParams(lp);
            }
        }
    }
}
