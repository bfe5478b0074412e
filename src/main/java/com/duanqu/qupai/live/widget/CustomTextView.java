package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.duanqu.qupai.widget.EmojiconTextView;

public class CustomTextView extends EmojiconTextView {
	private Context mContext;


	public CustomTextView(Context context) {
		super(context);
		mContext=context;
	}
	
	public CustomTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
	}
	
	public CustomTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mContext=context;
	}
	
	/**
	 * Defaults are set first. The switch overrides colour, size or background only for the listed
	 * message ids; other ids keep the defaults.
	 */
	public void setTextValue(int msgid, String... args) {
		String strValue =mContext.getString(msgid);

		// Each argument gets its own format pass, so the string may hold only one unfilled
		// placeholder per pass. Every pass also turns %% into %.
		for(int i=0; i < args.length; i++) {
			strValue = String.format(strValue, escapeForPasses(args[i], args.length - i - 1));
		}
		int textColor = mContext.getResources().getColor(2131493287);
		float textSize = mContext.getResources().getDimension(2131230856);

		Drawable bk= mContext.getResources().getDrawable(2130837605);
		switch(msgid)
		{
		case 2131099968:
		case 2131100057:
			bk= mContext.getResources().getDrawable(2130837605);
			break;
		case 2131099969:
		case 2131100049:
			textColor=mContext.getResources().getColor(2131493059);
			// Only this case changes the text size.
			textSize = mContext.getResources().getDimension(2131230855);
			bk= mContext.getResources().getDrawable(2130837606);
			break;
		case 2131100041:
			bk= mContext.getResources().getDrawable(2130837605);
			break;
		case 2131100046:
			bk= mContext.getResources().getDrawable(2130837615);
			break;
		case 2131100047:
			textColor=mContext.getResources().getColor(2131493066);
			bk= mContext.getResources().getDrawable(2130837605);
			break;
		case 2131100122:
			bk= mContext.getResources().getDrawable(2130837605);
			break;
		}
		setBackgroundDrawable(bk);
		setTextColor(textColor);
		// getDimension returns pixels, hence the pixel unit.
		setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		setText(strValue);
	}
	
	/**
	 * Same flow as setTextValue with a different id table. The text size always stays at the
	 * default here.
	 */
	public void setTextComment(int msgid, String... args) {
		String strValue =mContext.getString(msgid);

		for(int i=0; i < args.length; i++) {
			strValue = String.format(strValue, escapeForPasses(args[i], args.length - i - 1));
		}
		int textColor = mContext.getResources().getColor(2131493287);
		float textSize = mContext.getResources().getDimension(2131230856);

		Drawable bk= mContext.getResources().getDrawable(2130837605);
		switch(msgid)
		{
		case 2131100046:
			bk= mContext.getResources().getDrawable(2130837615);
			break;
		case 2131100047:
			textColor=mContext.getResources().getColor(2131493066);
			bk= mContext.getResources().getDrawable(2130837605);
			break;
		case 2131100048:
			textColor=mContext.getResources().getColor(2131493059);
			bk= mContext.getResources().getDrawable(2130837606);
			break;
		case 2131100049:
			textColor=mContext.getResources().getColor(2131493059);
			bk= mContext.getResources().getDrawable(2130837606);
			break;
		}
		setBackgroundDrawable(bk);
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		setText(strValue);
	}

	private static String escapeForPasses(String arg, int passes) {
		for(int j=0; arg != null && j < passes; j++) {
			arg = arg.replace("%", "%%");
		}
		return arg;
	}

}
