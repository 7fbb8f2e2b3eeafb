/*
 * Sync adapter whose sync pass starts TransferService through its startForegroundCompat helper and
 * then logs it. The intent carries two extras, "wake_msg" and "wake_statis". It does not read the
 * account, authority, provider or sync result it is given.
 */
package app.transfer.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import app.log.Logger;

import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

public class TransferSyncAdapter extends AbstractThreadedSyncAdapter {
    public TransferSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        context.getContentResolver();
    }



    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        Context context = getContext();
        // The extras are put in a Bundle and copied onto the intent, so the service can tell the
        // sync adapter started it.
        Intent tservice = new Intent(context, TransferService.class);
        Bundle bundle = new Bundle();
        bundle.putString("wake_msg", "waked_by_syncAdapter");
        bundle.putBoolean("wake_statis", true);
        tservice.putExtras(bundle);
        TransferService.startForegroundCompat(context, tservice);
        Logger.info("TransferService","start Service from SyncAdapter");
    }
}
