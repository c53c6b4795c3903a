/* Stand-in for the android-form-validations library, which no registry reachable here serves. */
package eu.inmite.android.lib.validations.form;

import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FormValidator {

    /**
     * Checks the target's text fields marked with NotEmpty, in their order. Returns false when any
     * is empty, and hands the first empty one to the callback.
     */
    public static boolean validate(Object target, SimpleErrorPopupCallback callback) {
        List<Field> fields = new ArrayList<>();
        for (Field field : target.getClass().getDeclaredFields())
            if (field.isAnnotationPresent(NotEmpty.class) && TextView.class.isAssignableFrom(field.getType()))
                fields.add(field);
        fields.sort((a, b) -> a.getAnnotation(NotEmpty.class).order() - b.getAnnotation(NotEmpty.class).order());
        for (Field field : fields) {
            field.setAccessible(true);
            TextView view;
            try {
                view = (TextView) field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (view != null && view.getText().toString().trim().isEmpty()) {
                callback.validationFailed(view, field.getAnnotation(NotEmpty.class).messageId());
                return false;
            }
        }
        return true;
    }
}
