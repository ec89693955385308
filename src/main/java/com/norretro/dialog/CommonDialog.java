/*
 * Shows a bottom-anchored, full-width Android dialog built from one fixed layout, with a title, a
 * scrollable message, optional icon, custom views, a checkbox and up to two buttons. Builder
 * setters fill a private Params object, and Params.create constructs the dialog, whose constructor
 * inflates the layout, caches the views and reads the screen size. Params.apply then pushes every
 * setting onto those cached views. One click listener in Params serves both buttons and the
 * checkbox: it finds the dialog through the view's tag, calls the caller's listener, and dismisses
 * the dialog by default. After the first layout, the message scroll area is capped to a fraction
 * of the screen height.
 */
package com.norretro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norretro.AppResources;
import com.qihoo.utils.AndroidUtilsCompat;

/**
 * The constructor is private, so instances come only from Params.create. The view fields are set
 * once in initViews and read directly by Params.apply, which dereferences the buttons, checkbox
 * container and text views without null checks, so the layout must contain them.
 */
public class CommonDialog extends Dialog {

    private View paddingView;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonDescView;
    private Button positiveButton, negativeButton;
    private ImageView iconView;
    private LinearLayout customContentLayout;
    private RelativeLayout fullCustomLayout;
    private RelativeLayout viewBelowLayout;
    private RelativeLayout titleLayout;
    private LinearLayout buttonLayout;
    private ScrollView contentScroll;
    private LinearLayout checkboxContainer;
    private ImageView checkboxIcon;
    private TextView checkboxDesc;
    private View checkboxBg;

    private int gravity = Gravity.BOTTOM;
    /**
     * Mirrors Params.checked; refreshCheckbox reads only this copy.
     */
    private boolean checked;
    private int maskColor = Color.parseColor("#CF000000");

    /**
     * Screen height in pixels, captured once at construction and used by the scroll-height cap in
     * Params.apply.
     */
    private int screenHeight;

    /**
     * The gravity is stored before initViews runs because setupWindow reads this field.
     */
    private CommonDialog(Context context, int gravity) {
        super(context, AppResources.StyleRes.bottom_in_dialog_theme);
        this.gravity = gravity;
        initViews();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        window.setGravity(this.gravity);
        window.setWindowAnimations(AppResources.StyleRes.bottom_in_dialog_style);
    }

    /**
     * setContentView has to come before the findViewById calls, or they would find no views. The
     * display metrics come from the application context's window manager, and the width is applied
     * so that the dialog spans the whole screen.
     */
    private void initViews() {

        this.setupWindow();
        this.setCanceledOnTouchOutside(false);
        this.setContentView(AppResources.LayoutRes.common_dialog);

        this.iconView = ((ImageView) this.findViewById(AppResources.IdRes.circle_on_oval_shadow));
        this.paddingView = this.findViewById(AppResources.IdRes.common_dialog_content_paddingView);

        this.positiveButton = ((Button) this.findViewById(AppResources.IdRes.common_dialog_positive_btn));
        this.negativeButton = ((Button) this.findViewById(AppResources.IdRes.common_dialog_negative_btn));
        this.titleView = ((TextView) this.findViewById(AppResources.IdRes.common_dialog_title));
        this.contentView = ((TextView) this.findViewById(AppResources.IdRes.common_dialog_content));
        this.buttonDescView = ((TextView) this.findViewById(AppResources.IdRes.common_dialog_btn_desc));

        this.titleLayout = ((RelativeLayout) this.findViewById(AppResources.IdRes.common_dialog_title_layout));
        this.contentScroll = ((ScrollView) this.findViewById(AppResources.IdRes.common_dialog_content_scroll));
        this.buttonLayout = ((LinearLayout) this.findViewById(AppResources.IdRes.common_dialog_btn_layout));
        this.customContentLayout = ((LinearLayout) this.findViewById(AppResources.IdRes.custom_dialog_content));
        this.checkboxContainer = ((LinearLayout) this.findViewById(AppResources.IdRes.checkbox_container));

        this.fullCustomLayout = ((RelativeLayout) this.findViewById(AppResources.IdRes.full_custom_dialog_content));
        this.viewBelowLayout = ((RelativeLayout) this.findViewById(AppResources.IdRes.custom_dialog_view_below_content));

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        this.screenHeight = dm.heightPixels;

        this.applyWidth(dm.widthPixels);
    }

    /**
     * Sets the window's layout width to the given pixel count; for example, a 1080 px wide screen
     * yields a 1080 px wide dialog.
     */
    private void applyWidth(int screenWidthPixels) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = screenWidthPixels;
        window.setAttributes(params);
    }

    /**
     * Params.apply calls this with the tip color, so the positive button text follows the tip
     * color unless apply sets an explicit positive color afterwards. The button is colored only
     * when the title view exists.
     */
    public void setTitleColor(int color) {
        if (this.titleView != null) {
            this.titleView.setTextColor(color);
            this.positiveButton.setTextColor(color);
        }

        this.maskColor = color;
    }

    public void setNegativeTextColor(int color) {
        if (this.negativeButton != null) {
            this.negativeButton.setTextColor(color);
        }
    }

    /**
     * An empty or null desc leaves the view at whatever visibility the layout gives it; nothing
     * here hides it.
     */
    public void setButtonDesc(String desc) {
        if (this.buttonDescView != null && !TextUtils.isEmpty(desc)) {
            this.buttonDescView.setVisibility(View.VISIBLE);
            this.buttonDescView.setText(desc);
        }
    }

    /**
     * Swaps the text message for a custom view by hiding the scroll area and showing the custom
     * container. A null view does nothing, so apply can call this without checking. Margins
     * require the container's layout params to be RelativeLayout.LayoutParams, or the cast throws.
     */
    public void addContentView(View view, Margins margins) {
        if (view != null) {
            if (this.contentScroll != null) {
                this.contentScroll.setVisibility(View.GONE);
            }
            if (this.customContentLayout != null) {
                this.customContentLayout.setVisibility(View.VISIBLE);
                if (margins != null) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams)
                                    this.customContentLayout.getLayoutParams();
                    params.topMargin = margins.top;
                    params.bottomMargin = margins.bottom;
                    params.leftMargin = margins.left;
                    params.rightMargin = margins.right;
                    this.customContentLayout.setLayoutParams(params);
                }
                this.customContentLayout.addView(view);
            }
        }
    }

    /**
     * Unlike addContentView, this leaves the message scroll area visible; a null view or missing
     * container makes it a no-op.
     */
    public void addFullCustomView(View view, Margins margins) {
        if (view != null && this.fullCustomLayout != null) {
            this.fullCustomLayout.setVisibility(View.VISIBLE);
            if (margins != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)
                                this.fullCustomLayout.getLayoutParams();
                params.topMargin = margins.top;
                params.bottomMargin = margins.bottom;
                params.leftMargin = margins.left;
                params.rightMargin = margins.right;
                this.fullCustomLayout.setLayoutParams(params);
            }
            this.fullCustomLayout.addView(view);
        }
    }

    public void addViewBelowContent(View view) {
        if (view != null && this.viewBelowLayout != null) {
            this.viewBelowLayout.setVisibility(View.VISIBLE);
            this.viewBelowLayout.addView(view);
        }
    }

    /**
     * The checkbox child views are looked up only here, so refreshCheckbox must not run before
     * this method. Params.apply passes its shared click listener, which toggles the state on each
     * click.
     */
    public void setCheckbox(View.OnClickListener listener, String msg, boolean checked) {
        if (this.checkboxContainer != null) {
            this.checkboxContainer.setVisibility(View.VISIBLE);
            this.checkboxIcon = (ImageView) this.checkboxContainer.findViewById(AppResources.IdRes.checkbox);
            this.checkboxBg = this.checkboxContainer.findViewById(AppResources.IdRes.check_box_bg);
            this.checkboxDesc = (TextView) this.checkboxContainer.findViewById(AppResources.IdRes.checkbox_desc);
            this.checked = checked;
            this.checkboxDesc.setText(msg);
            this.refreshCheckbox();
            this.checkboxContainer.setOnClickListener(listener);
        }
    }

    /**
     * Unchecked uses INVISIBLE rather than GONE for the background, so the checkbox keeps its size
     * in both states.
     */
    public void refreshCheckbox() {
        if (this.checked) {
            checkboxIcon.setImageResource(AppResources.DrawableRes.cb_yes_day);
            checkboxBg.setVisibility(View.VISIBLE);
        } else {
            checkboxIcon.setImageResource(AppResources.DrawableRes.cb_no);
            checkboxBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Params.apply passes its tipType here, which is one of the tip drawable IDs.
     */
    private void setIconResource(int resId) {
        this.iconView.setImageResource(resId);
    }

    private void setPaddingVisible(boolean visible) {
        if (this.paddingView != null) {
            this.paddingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes the spacer above the content to half the bitmap height; for example, a 120 px tall
     * bitmap gives a 60 px spacer. The icon is set even when bitmap is null.
     */
    public void setIconBitmap(Bitmap bitmap) {
        this.iconView.setImageBitmap(bitmap);
        if (this.paddingView != null && bitmap != null) {
            this.paddingView.getLayoutParams().height = bitmap.getHeight() / 2;
        }
    }

    /**
     * The padding spacer is shown only when the visibility equals View.VISIBLE, and hidden
     * otherwise.
     */
    private void setIconVisibility(int visibility) {
        this.iconView.setVisibility(visibility);
        this.setPaddingVisible(visibility == View.VISIBLE);
    }

    /**
     * Both callbacks receive the dialog taken from the clicked button's tag.
     */
    public interface ButtonListener {

        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

    }

    public interface CheckedListener {

        /**
         * The shared click listener in Params always reports which as 0.
         */
        void onCheckedChanged(int which, boolean checked);

    }

    /**
     * Each setter writes into one Params and returns this for chaining. Each create call builds a
     * new dialog from the current settings.
     */
    public static final class Builder {

        private final Params p;

        /**
         * Drawable IDs that also serve as the accepted tip type codes.
         */
        private static final int TIP_ALERT;
        private static final int TIP_HINT;
        private static final int TIP_QUESTION;
        private static final int TIP_UPDATE;

        static {
            TIP_ALERT = AppResources.DrawableRes.common_dialog_tip_alert;
            TIP_HINT = AppResources.DrawableRes.common_dialog_tip_hint;
            TIP_QUESTION = AppResources.DrawableRes.common_dialog_tip_question;
            TIP_UPDATE = AppResources.DrawableRes.common_dialog_tip_update;
        }

        public Builder(Context context) {
            this.p = new Params(context);
        }

        public CommonDialog create() {
            return this.p.create();
        }

        /**
         * A known type also sets its color; for example, TIP_ALERT sets #de4e4e. Any other value
         * is still stored and later used as the icon resource, but tipColor keeps its previous
         * value, which defaults to #CF000000.
         */
        public Builder setTipType(int type) {
            this.p.tipType = type;
            if (TIP_ALERT == type) {
                this.p.tipColor = Color.parseColor("#de4e4e");
            } else if (TIP_HINT == type) {
                this.p.tipColor = Color.parseColor("#ffae00");
            } else if (TIP_QUESTION == type) {
                this.p.tipColor = Color.parseColor("#37a164");
            } else if (TIP_UPDATE == type) {
                this.p.tipColor = Color.parseColor("#058de8");
            }
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.p.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.p.message = content;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.p.positiveText = text;
            return this;
        }

        /**
         * Params.apply passes the value directly to setTextColor as a color int; it is never
         * resolved as a resource. -1 means unset.
         */
        public Builder setPositiveTextColor(int colorId) {
            this.p.positiveTextColor = colorId;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.p.negativeText = text;
            return this;
        }

        public Builder setButtonListener(ButtonListener listener) {
            this.p.buttonListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            this.p.cancelListener = listener;
            return this;
        }

        /**
         * apply then hides the negative button and gives the positive button the single-button
         * selector background.
         */
        public Builder hideNegativeButton() {
            this.p.hideNegative = true;
            return this;
        }

    }

    /**
     * Holds every setting that apply pushes onto a dialog. The value -1 means "not set" for
     * tipType, iconResId, the text colors and messageGravity. For messageSize and titleColor, 0
     * means "not set".
     */
    private static final class Params {

        private final Context context;

        private int tipType = -1;
        private int tipColor = Color.parseColor("#CF000000");
        private int iconResId = -1;

        private CharSequence title;
        private CharSequence message;
        private int titleColor;

        private String positiveText;
        private String negativeText;
        private String checkboxText;

        private String buttonDesc;

        private boolean hidePositive;
        private boolean hideNegative;

        private boolean checked;

        private ButtonListener buttonListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private CheckedListener checkedListener;

        private CommonDialog dialog;

        private Bitmap iconBitmap;

        private View customView;
        private Margins customMargins;

        private View fullCustomView;
        private Margins fullCustomMargins;

        private View viewBelowView;

        private int positiveTextColor = -1;
        private int defaultTextColor = -1;

        private int negativeTextColor = -1;

        private float messageSize;

        private int gravity = Gravity.BOTTOM;

        private boolean dismissOnClick = true;

        private boolean hideTitle;

        private int messageGravity = -1;

        /**
         * Message text taller than this fraction of the screen gets a fixed scroll height; on a
         * 2000 px screen the cap is 500 px.
         */
        private float maxHeightRatio = 0.25F;

        private Params(Context context) {
            this.context = context;
        }

        /**
         * The tags are set first because the shared click listener finds its dialog from the
         * clicked view's tag. setTitleColor runs before the positive button block, so an explicit
         * positiveTextColor overrides the tip color on that button.
         */
        private CommonDialog apply(CommonDialog dlg) {
            this.dialog = dlg;
            dlg.positiveButton.setTag(dlg);
            dlg.negativeButton.setTag(dlg);
            dlg.checkboxContainer.setTag(dlg);
            if (this.tipType != -1) {
                this.dialog.setIconResource(this.tipType);
            }
            // Without a tip type, the negative button text is gray #858585; with one, the tip icon
            // is shown instead.
            if (this.tipType == -1) {
                this.dialog.setNegativeTextColor(Color.parseColor("#858585"));
            }
            this.dialog.setTitleColor(this.tipColor);

            if (this.iconBitmap != null) {
                this.dialog.setIconBitmap(this.iconBitmap);
            }

            // The spacer above the content appears only when there is a bitmap icon or a tip icon.
            this.dialog.setPaddingVisible(this.iconBitmap != null || this.tipType != -1);

            // When only one button remains, it gets the standalone selector background.
            if (this.hidePositive) {
                this.dialog.positiveButton.setVisibility(View.GONE);
                this.dialog.negativeButton.setBackgroundResource(AppResources.DrawableRes.common_dialog_btn_selector);
            } else {
                this.dialog.positiveButton.setVisibility(View.VISIBLE);
                this.dialog.positiveButton.setText(this.positiveText);
                this.dialog.positiveButton.setOnClickListener(this.clickListener);

                // When both checks pass, the second setTextColor call below wins, so
                // positiveTextColor is what the button ends up with.
                if (this.positiveTextColor > 0) {
                    this.dialog.positiveButton.setTextColor(this.defaultTextColor);
                }

                if (this.positiveTextColor != -1) {
                    this.dialog.positiveButton.setTextColor(this.positiveTextColor);
                }
            }

            if (this.hideNegative) {
                this.dialog.negativeButton.setVisibility(View.GONE);
                this.dialog.positiveButton.setBackgroundResource(AppResources.DrawableRes.common_dialog_btn_selector);
            } else {
                this.dialog.negativeButton.setVisibility(View.VISIBLE);
                this.dialog.negativeButton.setText(this.negativeText);
                this.dialog.negativeButton.setOnClickListener(clickListener);

                // The order is the reverse of the positive button: a defaultTextColor above 0
                // overrides the explicit negative color.
                if (this.negativeTextColor != -1) {
                    this.dialog.negativeButton.setTextColor(this.negativeTextColor);
                }

                if (this.defaultTextColor > 0) {
                    this.dialog.negativeButton.setTextColor(this.defaultTextColor);
                }
            }

            // The whole button bar is removed once neither button is visible.
            if ((this.hidePositive && this.hideNegative) ||
                    (this.dialog.negativeButton.getVisibility() != View.VISIBLE &&
                            this.dialog.positiveButton.getVisibility() != View.VISIBLE)) {
                this.dialog.buttonLayout.setVisibility(View.GONE);
            }

            // The checkbox appears only when there is non-empty text; it uses the shared click
            // listener, so toggling goes through checkedListener.
            if (!TextUtils.isEmpty(this.checkboxText)) {
                this.dialog.setCheckbox(this.clickListener, this.checkboxText, this.checked);
            } else {
                this.dialog.checkboxContainer.setVisibility(View.GONE);
            }

            this.dialog.setOnCancelListener(this.cancelListener);
            this.dialog.setOnDismissListener(this.dismissListener);

            this.dialog.contentView.setText(this.message);
            // The size is in raw pixels, so 42f means 42 px regardless of density; 0 keeps the
            // layout's size.
            if (this.messageSize != 0.0F) {
                this.dialog.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.messageSize);
            }
            if (this.messageGravity != -1) {
                this.dialog.contentView.setGravity(this.messageGravity);
            }

            // Each call is a no-op when its view is null, so all three run unconditionally.
            this.dialog.addContentView(this.customView, this.customMargins);
            this.dialog.addFullCustomView(this.fullCustomView, this.fullCustomMargins);
            this.dialog.addViewBelowContent(this.viewBelowView);

            // Once the content is measured, cap the scroll area to a fraction of the screen height.
            this.dialog.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A height of 0 means the text is not measured yet, so the listener
                            // stays registered until a nonzero height arrives. It then removes
                            // itself, so the cap is applied once. For example, with a 1920 px
                            // screen and ratio 0.25 the limit is 480: text measured at 700 gets a
                            // 480 px scroll, and text at 300 wraps its content.
                            final int height = dialog.contentView.getMeasuredHeight();
                            if (height != 0) {
                                if (height > maxHeightRatio * dialog.screenHeight) {
                                    dialog.contentScroll.getLayoutParams().height = (int) (dialog.screenHeight * maxHeightRatio);
                                } else {
                                    dialog.contentScroll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                                AndroidUtilsCompat.removeOnGlobalLayoutListener(dialog.contentView.getViewTreeObserver(), this);
                            }
                        }
                    }
            );

            // The title text is always set, but the whole title row is hidden when hideTitle is
            // true or the title is empty or null.
            this.dialog.titleView.setText(this.title);
            if (this.titleColor != 0) {
                this.dialog.titleView.setTextColor(this.titleColor);
            }
            if (this.hideTitle || TextUtils.isEmpty(title)) {
                this.dialog.titleLayout.setVisibility(View.GONE);
            }

            this.dialog.setButtonDesc(this.buttonDesc);

            // iconResId is passed as a visibility value; setIconVisibility compares it with
            // View.VISIBLE to also toggle the padding spacer.
            if (this.iconResId != -1) {
                this.dialog.setIconVisibility(this.iconResId);
            }

            return dialog;
        }

        /**
         * Each call makes a new dialog and overwrites Params.dialog. The click listener uses the
         * view tag instead, so every created dialog still dismisses itself.
         */
        private CommonDialog create() {
            CommonDialog dialog = new CommonDialog(this.context, this.gravity);
            return this.apply(dialog);
        }

        /**
         * One listener instance is shared by both buttons and the checkbox container, and it
         * dispatches by view ID. The checkbox state flips only when a checkedListener is set:
         * Params.checked is toggled, reported, then copied to the dialog and redrawn. Every click,
         * including checkbox clicks, dismisses the dialog while dismissOnClick is true, which is
         * the default.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // apply set this tag to the dialog on each view that uses this listener.
                CommonDialog target = (CommonDialog) v.getTag();
                if (id == AppResources.IdRes.common_dialog_positive_btn) {
                    if (buttonListener != null) {
                        buttonListener.onPositiveClick(target);
                    }
                } else if (id == AppResources.IdRes.common_dialog_negative_btn) {
                    if (buttonListener != null) {
                        buttonListener.onNegativeClick(target);
                    }
                } else if (id == AppResources.IdRes.checkbox_container) {
                    if (checkedListener != null) {
                        checked = !checked;
                        checkedListener.onCheckedChanged(0, checked);
                        target.checked = checked;
                        target.refreshCheckbox();
                    }
                }

                if (dismissOnClick) {
                    // Any IllegalArgumentException from dismiss is caught, so the click handler
                    // never throws it.
                    try {
                        target.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

        };

    }

    /**
     * Values are in pixels and are copied as-is into the layout margins; unset sides stay 0.
     */
    public static class Margins {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

}
