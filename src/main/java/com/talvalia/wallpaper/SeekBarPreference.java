/*
 * Stores an int preference that is clamped to a minimum, read from its own styleable attribute,
 * and a maximum, read from android:max. The user edits it in a dialog that holds a label and a
 * seek bar. The bar runs from 0 to max minus min, so every position is offset by min whenever it
 * is shown or saved. setValue clamps, persists and calls notifyChanged, and the summary adds the
 * current value to the text.
 */
package com.talvalia.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * An int preference between its min and android:max, picked with a seek bar in a dialog.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int mMin;
	private int mMax;
	private int mValue;
	private SeekBar mSeekBar;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		mMin = a.getInt(R.styleable.SeekBarPreference_min, 0);
		a.recycle();
		// The maximum is read from the raw attribute set under the android namespace, not from the
		// styled array, and is 100 when the attribute is absent.
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mMin);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// On restore the persisted int wins, and mValue, still 0 at this point, is only the
		// fallback. Either path goes through setValue's clamp, so a default of 5 with a minimum of
		// 20 is stored as 20.
		setValue(restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}

	public void setValue(int value) {
		mValue = Math.max(mMin, Math.min(mMax, value));
		persistInt(mValue);
		notifyChanged();
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary = super.getSummary();
		return (summary == null ? "" : summary + ": ") + mValue;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		mValueText = new TextView(getContext());
		layout.addView(mValueText);
		mSeekBar = new SeekBar(getContext());
		// With min 20 and max 80 the bar spans 0 to 60, and progress 60 stands for 80.
		mSeekBar.setMax(mMax - mMin);
		mSeekBar.setProgress(mValue - mMin);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar);
		// The listener is attached only after setProgress, so this direct call is what fills the
		// label with the starting value.
		onProgressChanged(mSeekBar, mValue - mMin, false);
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The value is read even on cancel. It is saved only on a positive close that the change
		// listener accepts, and setValue clamps it once more.
		int value = mSeekBar.getProgress() + mMin;
		if (positiveResult && callChangeListener(value)) {
			setValue(value);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mValueText.setText(String.valueOf(progress + mMin));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
