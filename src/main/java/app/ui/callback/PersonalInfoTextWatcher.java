/*
 * Text watcher for the nickname field. It removes newly inserted text that
 * PersonalInfoActivity.containsEmoji flags. After each edit it updates nameChanged and the save
 * button.
 */
package app.ui.callback;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.PersonalInfoActivity;

public class PersonalInfoTextWatcher implements TextWatcher {
    public final PersonalInfoActivity activity;

    public PersonalInfoTextWatcher(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Acts only when more characters were inserted than replaced. The delete below reports
        // count 0, so it does not check again.
        if (count - before >= 1) {
            // Checks only the extra characters past the replaced length. For example, start 3,
            // before 1 and count 3 check [4, 6).
            final int begin = before + start;
            final int end = start + count;
            CharSequence charSequence = s.subSequence(begin, end);
            if (PersonalInfoActivity.containsEmoji(activity, charSequence.toString())) {
                // The cast requires the field's text to be a SpannableStringBuilder.
                SpannableStringBuilder stringBuilder = (SpannableStringBuilder) s;
                stringBuilder.delete(begin, end);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 判断昵称跟原来不一样
        activity.nameChanged = !TextUtils.equals(s.toString(), activity.originalInfo.path);

        // Recomputed after every edit, so restoring the original nickname clears nameChanged
        // before updateSaveButton runs.
        activity.updateSaveButton();
    }
}
