/*
 * Builds and shows an account menu anchored to the bottom of an activity, plus the confirmation
 * dialog reached from its first row. launch stacks four DialogTextView rows split by 1px lines,
 * then a separate cancel row, and wraps both in a CommonDialog with no buttons. Each row's click
 * handler cancels whatever dialog logoutDialog holds, so that field must point to the menu
 * currently shown. Only the confirmation's positive button ends the session and then runs the
 * caller's Completion.
 */
package com.qihoo.userinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.ActivityLauncherHolder.Completion;
import com.qihoo.answer.sdk.ActivityLauncherHolder.Launcher;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.feedback.FeedBackNewActivity;
import com.qihoo.plugin.PluginUtils;
import com.qihoo.plugin.config.PluginConfig;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.util.DisplayUtil;
import com.qihoo.utils.DeviceInfo;

public class LogoutDialogHelper implements Launcher {
    
    /**
     * Hold the most recent dialogs so a repeat call can cancel the old one before building a new
     * one.
     */
    private CommonDialog logoutDialog = null;
    private CommonDialog logoutConfirmDialog = null;
    
    /**
     * The instance is built when SingletonHolder is first loaded, which the JVM does once, on the
     * first getInstance call.
     */
    public static LogoutDialogHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final LogoutDialogHelper INSTANCE = new LogoutDialogHelper();
    }
    
    @Override
    public void launch(final Activity activity, final Completion completion) {
        // Cancel any menu left by an earlier call, so a repeat call replaces the menu rather than
        // stacking a second one.
        if (logoutDialog != null) {
            logoutDialog.cancel();
            logoutDialog = null;
        }
        
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        DialogTextView tvLogout = new DialogTextView(activity);
        tvLogout.setText("\u9000\u51fa\u767b\u5f55");
        ll.addView(tvLogout);
        View line1 = new View(activity);
        // One 1px-high params object serves all three separators; reassigning lp further down
        // creates a new object, so the separators keep this height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        line1.setLayoutParams(lp);
        line1.setBackgroundColor(Color.parseColor("#e8e7ea"));
        ll.addView(line1);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Close the menu first, then open the confirmation as its own dialog.
                logoutDialog.cancel();
                showLogoutConfirm(activity, completion);
            }
        });
        
        DialogTextView tvCheckUpdate = new DialogTextView(activity);
        tvCheckUpdate.setText("\u68c0\u67e5\u66f4\u65b0");
        tvCheckUpdate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Runs whatever LogoutCallback was registered on UserLoginManager, or nothing if
                // none is set, before closing the menu.
                UserLoginManager.getInstance().invokeLogoutCallback();
                logoutDialog.cancel();
            }
        });
        ll.addView(tvCheckUpdate);
        
        View line2 = new View(activity);
        line2.setLayoutParams(lp);
        line2.setBackgroundColor(Color.parseColor("#e8e7ea"));
        ll.addView(line2);
        
        DialogTextView tvFeedback = new DialogTextView(activity);
        tvFeedback.setText("\u53cd\u9988\u95ee\u9898");
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FeedBackNewActivity.startDetailActivity(activity, "9");
                logoutDialog.cancel();                
            }
        });
        ll.addView(tvFeedback);
        
        View line3 = new View(activity);
        line3.setLayoutParams(lp);
        line3.setBackgroundColor(Color.parseColor("#e8e7ea"));
        ll.addView(line3);
        
        DialogTextView tvAbout = new DialogTextView(activity);
        tvAbout.setText("\u5173\u4e8e\u6211\u4eec");
        tvAbout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The toast joins the app version name and the plugin's version as read from
                // PluginConfig and from PluginUtils, separated by underscores, after an escaped
                // prefix.
                ToastUtil.show(activity, "\u5f53\u524d\u7248\u672cv" + DeviceInfo.getVersionName() + "_" + PluginConfig.getPluginVersion("com.qihoo360.huajiao.answer") + "_" + PluginUtils.getPluginVersion("com.qihoo360.huajiao.answer"), Toast.LENGTH_LONG);
                logoutDialog.cancel();
            }
        });
        ll.addView(tvAbout);
        
        // The background goes on the whole column, so the four rows share one shape while the
        // cancel row below gets its own.
        ll.setBackgroundResource(ResourceIds.DrawableIds.answer_sdk_shape_dialog_bg);
        
        LinearLayout lMain = new LinearLayout(activity);
        lMain.setOrientation(LinearLayout.VERTICAL);
        lMain.setGravity(Gravity.CENTER_HORIZONTAL);
        lMain.addView(ll);
        DialogTextView tvCancel = new DialogTextView(activity);
        tvCancel.setText("\u53d6\u6d88");
        tvCancel.setBackgroundResource(ResourceIds.DrawableIds.answer_sdk_shape_dialog_bg);
        // Fresh params give the cancel row its 50dp height plus 10dp above and below, separating
        // it from the rows above.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(50));
        lp.topMargin = DisplayUtil.dp2px(10);
        lp.bottomMargin = lp.topMargin;
        tvCancel.setLayoutParams(lp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                logoutDialog.cancel();
            }
        });
        lMain.addView(tvCancel);
        // Zero margins, bottom gravity and hidden buttons leave only the custom column, anchored
        // to the bottom edge.
        CommonDialog.Margins margins = new CommonDialog.Margins(0, 0, 0, 0);
        logoutDialog = new CommonDialog.Builder(activity)
        .setCustomView(lMain, margins)
        .setGravity(Gravity.BOTTOM)
        .hideButtons()
        .create();
        logoutDialog.show();
    }
    
    /**
     * Shows the yes/no confirmation, cancelling any earlier one first; completion may be null,
     * since it is checked before use.
     */
    public void showLogoutConfirm(final Activity act, final Completion completion){
        if(logoutConfirmDialog != null){
            logoutConfirmDialog.cancel();
            logoutConfirmDialog = null;
        }
        logoutConfirmDialog = new CommonDialog.Builder(act)
        .setTitle("\u6e29\u99a8\u63d0\u793a")
        .setContent("\u60a8\u8981\u9000\u51fa\u5f53\u524d\u767b\u5f55\u7684\u8d26\u53f7\u4e48?")
        .setNegativeText("\u53d6\u6d88")
        .setPositiveText("\u9000\u51fa\u767b\u5f55")
        .setGravity(Gravity.CENTER)
        .setButtonListener(new CommonDialog.ButtonListener() {
            
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                // Ends the session only if one exists, then runs the completion either way.
                UserLoginManager.getInstance().logoutIfLoggedIn();
                if (completion != null) {
                    completion.onComplete();
                }
            }

            // A negative click adds nothing, and the caller's completion is not run.
            @Override
            public void onNegativeClick(DialogInterface dialog) {
            }
        })
        .create();
        
        logoutConfirmDialog.show();
    }
}
