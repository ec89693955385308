/*
 * Builds a configurable dialog with a title, scrollable text content, optional custom views and up
 * to two buttons. Builder setters fill a BuilderParams object, and create() calls build(), which
 * constructs a CommonDialog and then has applyTo() push every parameter onto its views. The dialog
 * constructor inflates the layout, looks up the views and sizes the window, so all views exist
 * before applyTo runs. Both buttons share one click listener that finds its dialog through the
 * view tag, forwards the click to the ButtonListener and dismisses the dialog when cancelable is
 * set. A one-shot layout listener caps the text area at a quarter of the screen height.
 */
package com.qihoo.answer.sdk.lightsky.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.ResourceIds.LayoutIds;
import com.qihoo.answer.sdk.ResourceIds.ViewIds;
import com.qihoo.answer.sdk.utils.AndroidUtilsCompat;

public class CommonDialog extends Dialog {
    /**
     * Fluent front end over BuilderParams; each setter only records a value, and nothing touches
     * views until create().
     */
    public static final class Builder {
        private final BuilderParams params;

        public Builder(Context context) {
            params = new BuilderParams(context);
        }

        public CommonDialog create() {
            // Each call builds a new dialog, and the button listener refers to the dialog whose
            // button was clicked.
            CommonDialog dialog = params.build();
            return dialog;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            params.content = content;
            return this;
        }

        /**
         * The view goes into the full custom area, which sits over the normal content; the text
         * area is left as it is.
         */
        public Builder setCustomView(View view, Margins margins) {
            params.customContentView = view;
            params.customContentMargins = margins;
            return this;
        }

        /**
         * Without this call the params default to Gravity.CENTER, so the dialog gets the centered
         * style at 90% of the screen width.
         */
        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public Builder setPositiveText(String text) {
            params.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            params.negativeText = text;
            return this;
        }

        public Builder setButtonListener(ButtonListener listener) {
            params.buttonListener = listener;
            return this;
        }

        /**
         * Hiding either single button also hides the spacer between the buttons.
         */
        public Builder hideNegativeButton() {
            params.hideNegative = true;
            return this;
        }

        public Builder hidePositiveButton() {
            params.hidePositive = true;
            return this;
        }

        public Builder hideButtons() {
            params.hideNegative = true;
            params.hidePositive = true;
            return this;
        }

        /**
         * With false, a button click still reaches the listener, but the dialog stays open and the
         * listener must dismiss it.
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }
    }
    /**
     * Holds every option until build(). Colors use -1 or 0 as "not set", and applyTo only applies
     * a color that passes its check.
     */
    private static final class BuilderParams {
        private BuilderParams(Context context) {
            this.context = context;
        }

        private final Context context;
        private CharSequence title;
        private int titleColor;
        private int titleAlignRule;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private CharSequence content;
        private View customView;
        private Margins customViewMargins;
        private View customContentView;
        private Margins customContentMargins;
        private String positiveText;
        /**
         * -1 marks "no color chosen".
         */
        private int positiveTextColor = -1;
        private String negativeText;
        private int negativeTextColor = -1;
        private int buttonColor = -1;
        private ButtonListener buttonListener;
        private boolean hidePositive;
        private boolean hideNegative;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        /**
         * Set to the most recently built dialog by applyTo; the button listener reads its dialog
         * from the view tag instead.
         */
        private CommonDialog dialog;
        // 添加自定义View
        private View belowView;
        private ExtraHolder extra;

        /**
         * -1 keeps the gravity from the layout for the content text.
         */
        private int contentGravity = -1;

        /**
         * One listener instance is shared by both buttons of every dialog built from these params.
         * The view id picks the callback, and the tag set in applyTo supplies the dialog.
         */
        private final View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int i = view.getId();
                final CommonDialog dialog = (CommonDialog) view.getTag();
                if (i == ViewIds.common_dialog_positive_btn) {
                    if (buttonListener != null) {
                        buttonListener.onPositiveClick(dialog);
                    }
                } else if (i == ViewIds.common_dialog_negative_btn) {
                    if (buttonListener != null) {
                        buttonListener.onNegativeClick(dialog);
                    }
                }
                // Dismissal happens after the callback, so the listener sees the dialog while it
                // is still showing.
                if (cancelable)
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // The IllegalArgumentException from dismiss is rethrown with the dialog's
                        // title, content and the outer classes of the listener and extra holder,
                        // so the crash report names the dialog involved.
                        throw new RuntimeException(describe(dialog, buttonListener, extra));
                    }
                }

            }
        };

        /**
         * The dialog is created with the params gravity, which decides its window width and
         * animation in initWindow.
         */
        CommonDialog build() {
            final CommonDialog dialog = new CommonDialog(context, gravity);
            return applyTo(dialog);
        }

        /**
         * Each button gets this dialog as its tag plus the shared listener. The spacer is hidden
         * if either button is hidden, and the whole button row only when both are.
         */
        private CommonDialog applyTo(CommonDialog dialog) {

            this.dialog = dialog;
            if (hidePositive) {
                //隐藏确定按钮
                this.dialog.positiveButton.setVisibility(View.GONE);
                //同时将中间的间距也隐藏
                this.dialog.centerSpace.setVisibility(View.GONE);
            } else {
                this.dialog.positiveButton.setVisibility(View.VISIBLE);
                this.dialog.positiveButton.setText(positiveText);
                this.dialog.positiveButton.setTag(dialog);
                this.dialog.positiveButton.setOnClickListener(buttonClickListener);
                if(positiveTextColor > 0) {
                    this.dialog.positiveButton.setTextColor(buttonColor);
                }
            }

            if (hideNegative) {
                this.dialog.negativeButton.setVisibility(View.GONE);
                //同时将中间的间距也隐藏
                this.dialog.centerSpace.setVisibility(View.GONE);
            } else {
                this.dialog.negativeButton.setVisibility(View.VISIBLE);
                this.dialog.negativeButton.setText(negativeText);
                this.dialog.negativeButton.setTag(dialog);
                this.dialog.negativeButton.setOnClickListener(buttonClickListener);
                if(buttonColor > 0) {
                    this.dialog.negativeButton.setTextColor(buttonColor);
                }
            }
            // With both buttons hidden the row disappears entirely; otherwise it stays visible
            // even if only one button shows.
            if(hidePositive && hideNegative) {
                this.dialog.buttonLayout.setVisibility(View.GONE);
            } else {
                this.dialog.buttonLayout.setVisibility(View.VISIBLE);
            }
            // Null listeners are passed through as well, which clears any listener set earlier on
            // this dialog.
            this.dialog.setOnCancelListener(cancelListener);
            this.dialog.setOnDismissListener(dismissListener);
            this.dialog.contentView.setText(content);

            if(contentGravity != -1) {
                this.dialog.contentView.setGravity(contentGravity);
            }

            // A non-null custom view replaces the scrolling text area, while the full custom view
            // and the below view are added alongside it.
            this.dialog.addCustomContent(customView, customViewMargins);

            this.dialog.addFullCustomContent(customContentView, customContentMargins);

            this.dialog.addBelowContent(belowView);

            // 当设置内容文本后，动态调整ScrollView的高度为最大支持为高度为25%
            this.dialog.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                // Runs on each layout pass until the content text has a nonzero height, then
                // removes itself, so the cap is decided once from the first real measurement.
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    int height = dialog.contentView.getMeasuredHeight();
                    // A zero height means the text has not been laid out yet, so the listener
                    // waits for a later pass.
                    if(0 == height) {
                        return;
                    }
                    // With a screen height of 1920 the cap is 480: text measuring 600 sets the
                    // scroll view to 480 and scrolls, while text of 300 leaves it wrapping its
                    // content.
                    if(height > dialog.screenHeight * 0.25) {
                        dialog.contentScroll.getLayoutParams().height = (int) (dialog.screenHeight * 0.25);
                    } else {
                        dialog.contentScroll.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    }
                    AndroidUtilsCompat.removeGlobalOnLayoutListener(dialog.contentView.getViewTreeObserver(), this);
                }

            });
            // An empty or null title removes the title view from the layout instead of showing a
            // blank line.
            if (TextUtils.isEmpty(title)) {
                this.dialog.titleView.setVisibility(View.GONE);
            } else {
                this.dialog.titleView.setVisibility(View.VISIBLE);
                this.dialog.titleView.setText(title);
                // 0 keeps the alignment from the layout. Any other value first clears the three
                // horizontal rules (addRule with 0) so that only the requested rule remains.
                if(0 != titleAlignRule) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.dialog.titleView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(titleAlignRule);
                    this.dialog.titleView.setLayoutParams(layoutParams);
                }

            }
            if(0 != titleColor) {
                this.dialog.titleView.setTextColor(titleColor);
            }
            return this.dialog;
        }

        /**
         * Builds a one-line text such as "title:Tip;content:Saved;outclass1:...;outclass2:...",
         * with empty strings where the text, listener or extra holder is null.
         */
        private final String describe(CommonDialog dialog, ButtonListener buttonListener, ExtraHolder extra) {
            CharSequence title = dialog.titleView.getText();
            CharSequence content = dialog.contentView.getText();
            String strTitle = (title != null) ? (title.toString()) : ("");
            String strContent = (content != null) ? (content.toString()) : ("");
            Object outerClass1 = (buttonListener != null) ? (AndroidUtilsCompat.getOuterClass(buttonListener)) : ("");
            Object outerClass2 = (extra != null) ? (AndroidUtilsCompat.getOuterClass(extra)) : ("");
            StringBuilder sb = new StringBuilder();
            sb.append("title:").append(strTitle).append(";content:").append(strContent);
            sb.append(";outclass1:").append(outerClass1).append(";outclass2:").append(outerClass2);
            return sb.toString();
        }
    }

    /**
     * Pixel margins applied to a custom content container's RelativeLayout params.
     */
    public static class Margins {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Margins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Overwritten by the constructor argument; it decides the window width and whether the bottom
     * slide-in animation is used.
     */
    private int gravity = Gravity.BOTTOM;
    private LinearLayout buttonLayout;
    private Button positiveButton;
    private View centerSpace;
    private Button negativeButton;
    private LinearLayout customContent;
    private RelativeLayout fullCustomContent;
    private TextView titleView;
    private TextView contentView;
    private ScrollView contentScroll;
    private RelativeLayout customBelowContent;
    /**
     * Filled by initWindow from the display metrics and read by the content-height listener.
     */
    private int screenHeight;

    /**
     * Only the builder creates instances. The theme is always the bottom-in dialog theme, whatever
     * the gravity.
     */
    private CommonDialog(Context context, int gravity) {
        super(context, ResourceIds.StyleIds.answer_sdk_bottom_in_dialog_theme);
        this.gravity = gravity;
        initViews();
    }

    /**
     * setContentView must come before the lookups, and the window is sized last, after the views
     * exist.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(LayoutIds.answer_sdk_common_dialog);
        buttonLayout = (LinearLayout) findViewById(ViewIds.common_dialog_btn_layout);
        positiveButton = (Button) findViewById(ViewIds.common_dialog_positive_btn);
        centerSpace = findViewById(ViewIds.common_dialog_center_space);
        negativeButton = (Button) findViewById(ViewIds.common_dialog_negative_btn);
        titleView = (TextView) findViewById(ViewIds.common_dialog_title);
        contentView = (TextView) findViewById(ViewIds.common_dialog_content);
        contentScroll = (ScrollView)findViewById(ViewIds.common_dialog_content_scroll);
        customContent = (LinearLayout) findViewById(ViewIds.custom_dialog_content);
        fullCustomContent = (RelativeLayout) findViewById(ViewIds.full_custom_dialog_content);
        customBelowContent = (RelativeLayout) findViewById(ResourceIds.ViewIds.custom_dialog_view_below_content);
        initWindow();
    }

    /**
     * Reads the display size from the application context's window service.
     */
    private void initWindow() {
        final Window window = getWindow();
        window.setGravity(gravity);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Only an exact Gravity.BOTTOM gets the slide-in animation and full width; a combined
        // value such as BOTTOM|CENTER_HORIZONTAL takes the other branch.
        if (Gravity.BOTTOM == gravity)
        {
            window.setWindowAnimations(ResourceIds.StyleIds.answer_sdk_bottom_in_dialog_style);
            setWindowWidth(screenWidth);
        } else {
            // Integer math: a width of 1080 gives 1080 * 9 / 10 = 972 pixels.
            setWindowWidth(screenWidth * 9 / 10);
        }
    }

    /**
     * The change only takes effect once the modified attributes are written back with
     * setAttributes.
     */
    private void setWindowWidth(int width) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
    }

    public void setContent(String content)
    {
        if (null != contentView)
        {
            contentView.setText(content);
        }
    }

    /**
     * A null view does nothing. Otherwise the text scroll area is hidden and the view is appended
     * to the custom container; margins require that container's layout params to be
     * RelativeLayout.LayoutParams.
     */
    public void addCustomContent(View view, Margins margins) {
        if (null != view)
        {
            if(null != contentScroll) {
                contentScroll.setVisibility(View.GONE);
            }
            if (null != customContent)
            {
                customContent.setVisibility(View.VISIBLE);
                if(null != margins) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)customContent.getLayoutParams();
                    params.topMargin = margins.top;
                    params.bottomMargin = margins.bottom;
                    params.leftMargin = margins.left;
                    params.rightMargin = margins.right;
                    customContent.setLayoutParams(params);
                }
                customContent.addView(view);
            }
        }
    }

    /**
     * Unlike addCustomContent this keeps the text area visible. Calling it again appends another
     * view rather than replacing the first.
     */
    public void addFullCustomContent(View view, Margins margins) {
        if (null != view && fullCustomContent != null)
        {
            fullCustomContent.setVisibility(View.VISIBLE);
            if (null != margins)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fullCustomContent.getLayoutParams();
                params.topMargin = margins.top;
                params.bottomMargin = margins.bottom;
                params.leftMargin = margins.left;
                params.rightMargin = margins.right;
                fullCustomContent.setLayoutParams(params);
            }
            fullCustomContent.addView(view);
        }
    }

    /**
     * 添加内容区域下方View
     * 
     * @param view
     * 			要添加的视图
     */
    public void addBelowContent(View view)
    {
        // Repeated calls stack more views into the same container.
        if (null != view && customBelowContent != null) {
            customBelowContent.setVisibility(View.VISIBLE);
            customBelowContent.addView(view);
        }
    }

    /**
     * Marker type; describe() includes its outer class in the crash message.
     */
    public interface ExtraHolder {
    }

    /**
     * Both callbacks receive the dialog whose button was pressed, before any automatic dismissal.
     */
    public static interface ButtonListener {
        void onPositiveClick(final DialogInterface dialog);

        void onNegativeClick(final DialogInterface dialog);
    }
}
