package app.ui.callback;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class MainActivityDialogListener extends d.d.b.b.a.q.a_2 {
    public final TransferMainActivity activity;

    public MainActivityDialogListener(TransferMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
    }

}
