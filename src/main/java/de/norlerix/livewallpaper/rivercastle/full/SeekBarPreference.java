/*
 * A dialog preference that lets the user pick a float between a minimum and a maximum with a seek
 * bar. The constructor reads the range, default, decimal count and suffix from the XML attributes.
 * onCreateDialogView builds the layout, loads the persisted value and maps it to integer seek bar
 * steps of size 1/10^decimals; onProgressChanged maps steps back to a value. onDialogClosed
 * persists the value only on a positive close, and getSummary formats the summary text with the
 * persisted value.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * Namespace under which minValue, maxValue, defaultValue, suffix and decimals are looked up in
	 * the preference XML.
	 */
	private static final String PREFERENCE_NS = "de.norlerix.livewallpaper.rivercastle.full";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_MIN_VALUE = "minValue";
	private static final String ATTR_MAX_VALUE = "maxValue";
	private static final String ATTR_SUFFIX = "suffix";
	private static final String ATTR_DECIMALS = "decimals";
	private static final String DEFAULT_SUFFIX = "";

	private static final int DEFAULT_CURRENT_VALUE = 3;
	private static final int DEFAULT_MIN_VALUE = 1;
	private static final int DEFAULT_DECIMALS = 1;
	private static final int DEFAULT_MAX_VALUE = 10;

	private final float mMinValue;
	private final float mMaxValue;
	private final float mDefaultValue;
	private String mSuffix;
	private String mDialogMessage;

	private SeekBar mSeekBar;
	private TextView mSplashText, mValueText;
	private final Context mContext;

	private float mCurrentValue;

	/**
	 * 10 raised to the decimals attribute, so one seek bar step equals 1/mDecimalMultiplier; with
	 * the default of 1 decimal it is 10, with 0 decimals it is 1 and values show as integers.
	 */
	private final int mDecimalMultiplier;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mDialogMessage = attrs.getAttributeValue(ANDROID_NS, "dialogMessage");
        // A value starting with '@' is taken as '@' followed by a decimal resource id and replaced
        // by that string resource; a non-numeric rest makes parseInt throw.
        if(mDialogMessage != null && mDialogMessage.startsWith("@"))
        {
          String key = mDialogMessage.substring(1,mDialogMessage.length());
          int val = Integer.parseInt(key);
          mDialogMessage = context.getResources().getString(val);
        }

		mMinValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE,
				DEFAULT_MIN_VALUE);
		mDecimalMultiplier = (int) Math.pow(
				10,
				attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_DECIMALS,
						DEFAULT_DECIMALS));
		mMaxValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE,
				DEFAULT_MAX_VALUE);
		mDefaultValue = attrs.getAttributeFloatValue(PREFERENCE_NS,
				ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		mSuffix = attrs.getAttributeValue(PREFERENCE_NS, ATTR_SUFFIX);

		if (mSuffix == null)
			mSuffix = DEFAULT_SUFFIX;

	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		mSplashText = new TextView(mContext);
		mSplashText.setTextColor(Color.LTGRAY);
		if (mDialogMessage != null)
			mSplashText.setText(mDialogMessage);
		layout.addView(mSplashText);

		mValueText = new TextView(mContext);
		mValueText.setTextSize(32);
		mValueText.setTextColor(Color.LTGRAY);
		
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams paramsValueText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weights of 10 for the centre value and 1 for each end label give the current value most
		// of the row.
		paramsValueText.weight=10f;
		paramsValueText.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;		
		mValueText.setLayoutParams(paramsValueText);
		
		final TextView 			minValueText = new TextView(mContext);
		minValueText.setTextSize(16);
		minValueText.setTextColor(Color.GREEN);
		
		minValueText.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams paramsMinValueText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsMinValueText.weight=1f;
		paramsMinValueText.gravity=Gravity.LEFT|Gravity.BOTTOM;		
		minValueText.setLayoutParams(paramsMinValueText);
					
		final TextView          maxValueText = new TextView(mContext);
		maxValueText.setTextSize(16);
		maxValueText.setTextColor(Color.GREEN);
		
		maxValueText.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams paramsMaxValueText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsMaxValueText.weight=1f;
		paramsMaxValueText.gravity=Gravity.RIGHT|Gravity.BOTTOM;		
		maxValueText.setLayoutParams(paramsMaxValueText);
		
		
		LinearLayout layoutNumText = new LinearLayout(mContext);
		layoutNumText.setOrientation(LinearLayout.HORIZONTAL);
		layoutNumText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutNumText.addView(minValueText);
		layoutNumText.addView(mValueText);		
		layoutNumText.addView(maxValueText);
		layout.addView(layoutNumText);
		
	
		LinearLayout.LayoutParams paramsSeekBar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		mSeekBar = new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		// The persisted float is read each time the dialog opens, so a value moved but not
		// confirmed last time is dropped here.
		mCurrentValue = getPersistedFloat(mDefaultValue);

		minValueText.setText(mDecimalMultiplier <= 1?
				Integer.toString((int)mMinValue):Float.toString(mMinValue));
			
		maxValueText.setText(mDecimalMultiplier <= 1?
				Integer.toString((int)mMaxValue):Float.toString(mMaxValue));

		// Worked example with the defaults (1 to 10, 1 decimal, value 3): max = (10 - 1) * 10 = 90
		// steps and progress = (3 - 1) * 10 = 20.
		mSeekBar.setMax((int) ((mMaxValue - mMinValue) * mDecimalMultiplier));
		mSeekBar.setProgress((int) ((mCurrentValue - mMinValue) * mDecimalMultiplier));
		mSeekBar.setOnSeekBarChangeListener(this);

		setCurrentValueText();
		return layout;
	}

	private void setCurrentValueText() {
		// Rounds to the step size before display, e.g. 2.9999 * 10 rounds to 30 and shows as 3.0;
		// with a multiplier of 1 the fraction is dropped.
		float curRound =(float) Math.round(mCurrentValue*mDecimalMultiplier) / mDecimalMultiplier;
		
		String 	curStr= 		mDecimalMultiplier <= 1?
			Integer.toString((int)curRound):Float.toString(curRound);
				
		mValueText.setText(curStr + mSuffix);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}

	public void onProgressChanged(SeekBar seek, int value,
			boolean fromTouch) {
		// Only user drags change the value, so the setProgress call in onCreateDialogView leaves
		// mCurrentValue as loaded.
		if (fromTouch) {
			// Inverse of the progress mapping: progress 20 with the defaults gives ((int) (1 * 10)
			// + 20) / 10 = 3.0.
			mCurrentValue = (((int) (mMinValue * mDecimalMultiplier) + value)) / (float) mDecimalMultiplier;
			setCurrentValueText();
			// Listeners receive the integer step count, not the float value.
			callChangeListener(value);
		}

	}

	public void onStartTrackingTouch(SeekBar seek) {

	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling stores nothing; notifyChanged runs even when persisting is off, so the
		// summary is redrawn.
		if (positiveResult) {
			if (shouldPersist())
				persistFloat(mCurrentValue);
			
			notifyChanged();
		}
	}

	@Override
	public CharSequence getSummary() {
		// The summary text is used as a format pattern filled with the persisted value, e.g. a
		// summary of '%.1f' gives '3.0' with the default.
		String retStr = super.getSummary().toString();
		float value = getPersistedFloat(mDefaultValue);
		return String.format(retStr, value);
	}

}
