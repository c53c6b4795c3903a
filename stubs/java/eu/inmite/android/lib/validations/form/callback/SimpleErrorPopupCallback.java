/* Stand-in for the android-form-validations library, which no registry reachable here serves. */
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

/** Shows the message on the first field that failed, as the field's error popup. */
public class SimpleErrorPopupCallback {
    private final Context context;

    public SimpleErrorPopupCallback(Context context) {
        this.context = context;
    }

    public void validationFailed(TextView field, int messageId) {
        field.requestFocus();
        field.setError(context.getString(messageId));
    }
}
