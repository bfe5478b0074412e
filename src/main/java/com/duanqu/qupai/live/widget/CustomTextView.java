/*
 * Text view for mission buttons that fills a string resource with arguments, then picks text
 * color, size and background from the string id used. setTextValue and setTextComment share the
 * formatting step and differ only in which ids they restyle. Any other id keeps white text, the
 * normal size and the default button background.
 */
package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.widget.EmojiconTextView;

public class CustomTextView extends EmojiconTextView {
	/**
	 * Kept to look up strings, colors, dimensions and drawables on each set call.
	 */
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
	
	public void setTextValue(int msgid, String... args) {
		String strValue =mContext.getString(msgid);

		// The template is formatted once per argument. Each pass turns "%%" back into "%", so an
		// argument placed on an early pass has its percent signs doubled once for every later pass
		// and comes out unchanged. Example with args "50%" and "x": the first is escaped once to
		// "50%%", and the second pass reduces it to "50%".
		for(int i=0; i < args.length; i++) {
			strValue = String.format(strValue, escapeForPasses(args[i], args.length - i - 1));
		}
		int textColor = mContext.getResources().getColor(R.color.white);
		float textSize = mContext.getResources().getDimension(R.dimen.mission_btn_text);

		Drawable bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
		switch(msgid)
		{
		case R.string.live_mission_living:
		case R.string.mission_raise_ten:
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
			break;
		// Expired states use grey text, the smaller text size and the grey background.
		case R.string.live_mission_state_expire:
		case R.string.mission_already_expired:
			textColor=mContext.getResources().getColor(R.color.mission_btn_grey);
			textSize = mContext.getResources().getDimension(R.dimen.mission_btn_text_small);
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn_grey);
			break;
		case R.string.mission_btn_default:
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
			break;
		case R.string.mission_btn_highlight:
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn_highlight);
			break;
		case R.string.mission_btn_special:
			textColor=mContext.getResources().getColor(R.color.mission_btn_special);
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
			break;
		case R.string.ok:
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
			break;
		}
		setBackgroundDrawable(bk);
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		setText(strValue);
	}
	
	/**
	 * Same formatting as setTextValue; here the checked and expired ids turn grey but keep the
	 * normal text size.
	 */
	public void setTextComment(int msgid, String... args) {
		String strValue =mContext.getString(msgid);

		for(int i=0; i < args.length; i++) {
			strValue = String.format(strValue, escapeForPasses(args[i], args.length - i - 1));
		}
		int textColor = mContext.getResources().getColor(R.color.white);
		float textSize = mContext.getResources().getDimension(R.dimen.mission_btn_text);

		Drawable bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
		switch(msgid)
		{
		case R.string.mission_btn_highlight:
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn_highlight);
			break;
		case R.string.mission_btn_special:
			textColor=mContext.getResources().getColor(R.color.mission_btn_special);
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn);
			break;
		case R.string.mission_already_checked:
			textColor=mContext.getResources().getColor(R.color.mission_btn_grey);
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn_grey);
			break;
		case R.string.mission_already_expired:
			textColor=mContext.getResources().getColor(R.color.mission_btn_grey);
			bk= mContext.getResources().getDrawable(R.drawable.bg_mission_btn_grey);
			break;
		}
		setBackgroundDrawable(bk);
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		setText(strValue);
	}

	/**
	 * Doubles every "%" as many times as passes; a null argument or zero passes returns the
	 * argument as given.
	 */
	private static String escapeForPasses(String arg, int passes) {
		for(int j=0; arg != null && j < passes; j++) {
			arg = arg.replace("%", "%%");
		}
		return arg;
	}

}
