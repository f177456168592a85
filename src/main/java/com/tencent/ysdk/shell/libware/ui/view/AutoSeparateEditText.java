/*
 * Regroups the field's digits after every edit: the TextWatcher strips all spaces, rebuilds the
 * text with a space before the 4th and 8th digit and writes it back only when it differs, while
 * getRawText strips the spaces again so callers never see the groups.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field that shows the digits in groups of 3, 4 and 4 ("138 0013 8000");
 * {@link #getRawText} gives them without the spaces.
 */
public class AutoSeparateEditText extends EditText {

    public AutoSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dropping the old spaces first makes the grouping independent of where the user
                // typed or deleted; deleting "138 0" down to "138 " gives raw "138", which is
                // shown as "138" with no trailing space.
                String raw = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < raw.length(); i++) {
                    // A space goes in front of raw indices 3 and 7; from index 11 on, characters
                    // are appended with no further spaces.
                    if (i == 3 || i == 7) {
                        grouped.append(' ');
                    }
                    grouped.append(raw.charAt(i));
                }
                // s.replace fires afterTextChanged again, and the second pass stops here because
                // the text is already grouped; without this check the watcher would recurse
                // without end.
                if (!grouped.toString().equals(s.toString())) {
                    s.replace(0, s.length(), grouped);
                }
            }
        });
    }

    public String getRawText() {
        return getText().toString().replace(" ", "");
    }
}
