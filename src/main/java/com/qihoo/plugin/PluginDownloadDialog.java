/*
 * Shows a themed, nearly full-screen dialog with a looping loading animation, a progress bar that
 * callers advance through setProgress, and a cancel label that cancels the dialog. The whole view
 * is built in the constructor, so setProgress can be called as soon as the dialog exists.
 */
package com.qihoo.plugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norretro.progressbar.MyProgressBar;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.DeviceInfo;

public class PluginDownloadDialog extends Dialog {

    private MyProgressBar progressBar;
    private Context context;

    public PluginDownloadDialog(Context context) {
        super(context, R.style.plugin_dialog_theme);
        this.context = context;
        initView();
    }

    /**
     * Returns the context passed to the constructor; getContext on a Dialog built with a theme
     * returns a wrapper around it instead.
     */
    public Context getContext2(){
        return context;
    }

    public void setProgress(int progress) {
        progressBar.setProgressBySmoothly(progress);
    }

    private void initView() {
        setContentView(R.layout.plugin_download_dialog);
        setupWindow();
        setupProgressBar();
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DeviceInfo.getScreenWidth(getContext());
        // The height is the screen height minus the status bar, so the dialog fills the area below
        // it.
        lp.height =
                DeviceInfo.getScreenHeight(getContext()) - DeviceInfo.getStatusBarHeight(context);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.plugin_dialog_anim);
    }

    private void setupProgressBar() {
        ImageView imageView =  findViewById(R.id.loading);

        Drawable drawable = imageView.getDrawable();
        // The loading image animates only when its drawable is an AnimationDrawable; any other
        // drawable stays static.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }

        progressBar = findViewById(R.id.download_progressbar_plugin);

        int resId = R.drawable.progress_horizontal_male;
        Drawable progressDrawable = AndroidUtilsCompat.getDrawable(getContext().getResources(), resId);
        // The replacement drawable takes the current drawable's bounds, so it is drawn at the same
        // size right away.
        progressDrawable.setBounds(progressBar.getProgressDrawable().getBounds());
        progressBar.setProgressDrawable(progressDrawable);
        findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires any cancel listener the caller set and then dismisses the dialog.
                cancel();
            }
        });
    }

}
