/*
 * Compound view that places an image and then a white text label in a LinearLayout. The XML
 * constructor must copy the text and image from the topImageBottomText attributes into the fields
 * before initView runs, because initView builds both children from those fields. The code-only
 * constructor builds them with empty text and no image.
 */
package com.privalio.mian.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.mian.R;

public class TopImageBottomText extends LinearLayout {
	private String text = "";
	private TextView textView;
	private Drawable src;
	private ImageView imageView;  
	private Context context;

	public TopImageBottomText(Context context) { 
		super(context);
		this.context = context;
		initView();
	} 

	public TopImageBottomText(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context=context;  
     	TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.topImageBottomText);
     	text = a.getString(R.styleable.topImageBottomText_text); 
     	src = a.getDrawable(R.styleable.topImageBottomText_image);
		initView();
     	// Recycling comes after initView; the values it needs were already copied into fields.
     	a.recycle();  
	} 
	
	private void initView() {
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Ten raw pixels, not dip. Both children share this one params object.
		layoutParams.bottomMargin = 10;
		imageView = new ImageView(this.context); 
		imageView.setLayoutParams(layoutParams);
		imageView.setImageDrawable(src);
		textView = new TextView(this.context);
		textView.setLayoutParams(layoutParams);
		textView.setText(text+"");
		textView.setTextColor(getResources().getColor(R.color.white));
		addView(imageView);
		addView(textView);
	}
}
