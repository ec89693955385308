/*
 * An ImageView subclass that only forwards the two attribute-set constructors used by XML
 * inflation and adds no behaviour.
 */
package com.qihoo.appstore.downloadshell.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

  public SimpleDraweeView(Context context,AttributeSet attrs){
    super(context,attrs);
  }
  public SimpleDraweeView(Context context,AttributeSet attrs,int defStyleAttr){   //defaultStyle 默认风格
    super(context,attrs,defStyleAttr);
  }
}
