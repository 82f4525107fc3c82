/*
 * A TextWatcher regroups the text into fours after every edit while showType is on. Each pass
 * strips all spaces, rebuilds the grouped string and writes it back only if it differs. The
 * formatting flag guards against the watcher re-entering on its own replace.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框. While showType is true the digits are shown in groups of four separated by one
 * space, e.g. "6222020200112233445" shows as "6222 0202 0011 2233 445"; typed and set text are
 * both regrouped and the cursor goes to the end. With showType false the text is left as typed.
 */
public class FormatEditText extends EditText
{

	/** true: 按4位一组显示卡号 */
	public boolean showType = false;

	private boolean formatting = false;

	public FormatEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (!showType || formatting)
				{
					return;
				}
				// Removing every space first makes insertions, deletions and pastes all regroup
				// from the bare digits.
				String digits = s.toString().replace(" ", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < digits.length(); i++)
				{
					// A space goes before characters 4, 8, 12 and so on, so nine digits
					// "123456789" become "1234 5678 9".
					if (i > 0 && i % 4 == 0)
					{
						sb.append(' ');
					}
					sb.append(digits.charAt(i));
				}
				String formatted = sb.toString();
				// Text that is already grouped is left alone, which also ends the second watcher
				// call.
				if (!formatted.equals(s.toString()))
				{
					// The replace below fires this watcher again; the flag stops it from looping.
					formatting = true;
					s.replace(0, s.length(), formatted);
					formatting = false;
					// The cursor goes to the end because inserted spaces shift all positions, even
					// when the edit was in the middle.
					setSelection(s.length());
				}
			}
		});
	}
}
