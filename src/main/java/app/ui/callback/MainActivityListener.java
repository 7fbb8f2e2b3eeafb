package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class MainActivityListener extends d.d.b.b.a.c_2 {
    public final TransferMainActivity activity;

    public MainActivityListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int error) {
    }

}
