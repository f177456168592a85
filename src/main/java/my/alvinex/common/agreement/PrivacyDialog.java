/*
 * Modal dialog that shows the agreement tip layout with its own theme.
 */
package my.alvinex.common.agreement;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import my.alvinex.common.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.activity_agreement_tip);
        // Back presses and outside touches do not dismiss it, so code must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
