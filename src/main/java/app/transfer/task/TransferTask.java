/*
 * Runnable whose run does nothing. Its constructor accepts a TransferService but keeps no
 * reference to it.
 */
package app.transfer.task;

import com.lorvelio.sender.filetransfer.sharefile.app_data.service.TransferService;

public class TransferTask implements Runnable {
    public TransferTask(TransferService transferService) {
    }

    @Override
    public void run() {

    }
}
