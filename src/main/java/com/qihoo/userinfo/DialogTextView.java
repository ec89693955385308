/*
 * Text row for the menu dialogs, preset to fill the parent's width at 50dp high with centered 18sp
 * text in translucent black.
 */
package com.qihoo.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.usershare.util.DisplayUtil;

public class DialogTextView extends TextView {
	
	public DialogTextView(Context context) {
		super(context);
		initView();
	}
	
	public DialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
	
	private void initView() {
		// LinearLayout params assume a LinearLayout parent; a caller can replace them, as the
		// cancel row does to add margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(50));
        this.setLayoutParams(lp);
        this.setGravity(Gravity.CENTER);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.setTextColor(Color.parseColor("#de000000"));
	}

}
