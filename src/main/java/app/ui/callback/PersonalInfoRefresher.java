/*
 * Runnable that calls PersonalInfoActivity.deleteStalePhotos with the held activity.
 */
package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.PersonalInfoActivity;

public class PersonalInfoRefresher implements Runnable {
    public final PersonalInfoActivity activity;

    public PersonalInfoRefresher(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PersonalInfoActivity.deleteStalePhotos(activity);
    }
}
