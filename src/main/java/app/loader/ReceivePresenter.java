/*
 * Bridges transfer callbacks from ReceiveManager and SendManager to the UI by posting coded
 * messages to handler. ReceiveHandler turns each code into a call on the adapter or on a weakly
 * held TransferView. The constructor registers this instance with both managers. Receive and send
 * events share codes: 201 start, 202 finish, 203 per-file progress, 205 failure or pause, 206
 * state, 207 cancel. 103 and 104 report the sender connecting and disconnecting, 304 reports total
 * progress, and 399 reports that thumbnails are ready.
 */
package app.loader;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtils;
import app.cache.task.ReceiveDataCenter;
import app.cache.task.ReceiveManager;
import app.cache.task.SendManager;
import app.transfer.log.TransferLog;
import app.filetransfer.adapter2.TransRecyclerAdapter;
import app.filetransfer.install.ApkInstaller;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.files.list.AppListManager;
import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.recorder.callback.StateListener;
import app.share.model.FileInfo;
import app.share.model.ItemGroup;
import app.share.model.ShareResult;
import app.transfer.data.UserInfo;
import ui.base.BaseView;
import ui.view.TransferView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReceivePresenter
  extends BaseView<TransferView>
  implements StateListener
{
  /**
   * Static, so every instance shares the value set by the latest 399 message, which is the user
   * name from ReceiveDataCenter.
   */
  public static String thumbnailPath = "";
  public Handler handler;
  public TransRecyclerAdapter adapter;
  
  public ReceivePresenter(TransRecyclerAdapter adapter)
  {
    context = AppUtils.appContext;
    this.adapter = adapter;

    // internalStateCallback is static, so only the presenter constructed last receives those
    // callbacks.
    ReceiveManager.getInstance().addObserver(this);
    ReceiveManager.internalStateCallback = this;
    SendManager sendManager = SendManager.getInstance();
    // The contains check keeps the same instance from being added twice, so each send event
    // reaches it only once.
    if (!sendManager.uiListeners.contains(this)) {
      sendManager.uiListeners.add(this);
    }
  }
  
  @Override
  public void start() {}
  
  @Override
  public void updateProgress(int count, long transferredBytes, long totalBytes, float speed) {}
  
  @Override
  public void onProgress(int count, long transferredBytes, long totalBytes, float speed)
  {
    // Only the total-progress fields are filled; task and state keep their defaults because case
    // 304 does not read them.
    BaseView.ProgressInfo progressInfo = new BaseView.ProgressInfo();
    progressInfo.transferredBytes = transferredBytes;
    progressInfo.totalBytes = totalBytes;
    progressInfo.speed = speed;
    // Only onStart, onStop and onReceiveFileStart check handler for null, so handler must be
    // assigned before any other callback arrives.
    handler.sendMessage(handler.obtainMessage(304, progressInfo));
  }
  
  @Override
  public void onStart(UserInfo userInfo)
  {
    if (handler != null) {
      // Code 103 makes ReceiveHandler call onSenderConnected with a null user.
      handler.obtainMessage(103).sendToTarget();
    }
  }
  
  @Override
  public void onStop(UserInfo userInfo)
  {
    if (handler != null) {
      // Code 104 makes ReceiveHandler call onSenderDisconnected.
      handler.obtainMessage(104).sendToTarget();
    }
  }
  
  @Override
  public void onReceiveFileStart(FileInfo fileInfo)
  {
    TransferLog.logDebug(new StringBuilder("Received one File Start=").append(fileInfo.getDisplayName()).toString());
    if (handler != null)
    {
      handler.sendMessage(handler.obtainMessage(201, fileInfo));
    }

  }
  
  @Override
  public void onReceiveFileFinish(FileInfo fileInfo)
  {
    TransferLog.logError(new StringBuilder("Received one File Finish=").append(fileInfo.getDisplayName()).toString());

    int i;
    // A received directory is scanned one level deep: only its direct children are passed to
    // scanFile, and nested folders are not walked.
    if (fileInfo.isDirectory)
    {
      File[] files = new File(fileInfo.path).listFiles();
      // A folder that cannot be listed scans nothing.
      for (File file : files != null ? files : new File[0]) {
        MediaScannerConnection.scanFile(context, (new String[] {String.valueOf(file)}), null, null);
      }
    } else {
      MediaScannerConnection.scanFile(context, (new String[] {String.valueOf(new File(fileInfo.path))}), null, null);
    }
    // The icon is extracted and encoded into fileInfo before the 202 message is posted, so the
    // adapter sees it when it handles the finish.
    if (fileInfo.fileType == FileType.APK)
    {
      String iconPath = fileInfo.path;
      // for a split APK directory, read the icon from the base APK
      if ((!TextUtils.isEmpty(iconPath)) && (new File(iconPath).isDirectory()))
      {
        File[] entries = new File(iconPath).listFiles();
        // If no entry name contains "base", iconPath stays the directory path and that path is given to
        // getArchiveIcon.
        i = entries != null ? entries.length : 0;
        int j = 0;
        // Checks entries in listing order and stops at the first name containing base. For
        // example, entries [split_a.apk, base.apk] set iconPath to the path of base.apk.
        for (;;)
        {
          if (j >= i) {
            break;
          }
          File entry = entries[j];
          if ((entry != null) && (!TextUtils.isEmpty(entry.getName())) && (entry.getName().contains("base")))
          {
            iconPath = entry.getPath();
            break;
          }
          j++;
        }
      }
      fileInfo.icon = ApkInstaller.getInstance().getArchiveIcon(iconPath);
      AppListManager.encodeIcon(fileInfo.icon, fileInfo);
    }
    handler.sendMessage(handler.obtainMessage(202, fileInfo));

  }
  
  @Override
  public void onChunkProgress(FileInfo fileInfo, int percent, long receivedBytes, long totalBytes)
  {
    TransferLog.logDebug(new StringBuilder("Recv file=").append(fileInfo.getDisplayName()).append(" Progress=").append(percent).append(" curFileReceivedBytes=").append(receivedBytes).append(" curFileTotalBytes=").append(totalBytes).toString());
    // Receive progress sets only task and state; unlike transferChunk, it carries no byte counts.
    ProgressInfo obj = new ProgressInfo();
    obj.task = fileInfo;
    obj.state = percent;
    handler.sendMessage(handler.obtainMessage(203, obj));
  }
  
  @Override
  public void setState(ShareResult result)
  {
    // finished is set only on the copy, so the caller's result object is left unchanged.
    ShareResult copy = new ShareResult();
    copy.copyFrom(result);
    copy.finished = true;
    handler.sendMessage(handler.obtainMessage(206, copy));
  }
  
  @Override
  public void onStateChanged(ShareResult result)
  {
    // Unlike setState, the copy keeps the caller's finished value, and a receive_all_finish
    // statistics event is queued after the post.
    ShareResult copy = new ShareResult();
    copy.copyFrom(result);
    handler.sendMessage(handler.obtainMessage(206, copy));
    StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_all_finish", false);
  }
  
  @Override
  public void onTaskCancelled(FileInfo fileInfo)
  {
    // Cancelled and onSendFileCancelled both post 207, which reaches notifyTransCanceled.
    handler.sendMessage(handler.obtainMessage(207, fileInfo));
  }
  
  @Override
  public void onTaskPaused(FileInfo fileInfo)
  {
    // Paused and onSendFileFailed both post 205, which reaches notifyTransFailed.
    handler.sendMessage(handler.obtainMessage(205, fileInfo));
  }
  
  @Override
  public void transferChunk(FileInfo fileInfo, int percent, long sentBytes, long totalBytes)
  {
    TransferLog.logDebug(new StringBuilder("Send File=").append(fileInfo.path).append(" Progress=").append(percent).append(" sendSize=").append(sentBytes).append(" totalSize=").append(totalBytes).toString());
    ProgressInfo obj = new ProgressInfo();
    obj.task = fileInfo;
    obj.transferredBytes = sentBytes;
    obj.totalBytes = totalBytes;
    obj.state = percent;
    handler.sendMessage(handler.obtainMessage(203, obj));
  }
  
  @Override
  public void onReset()
  {
    // The handler reads ReceiveDataCenter when it handles 399, not when the message is posted.
    handler.obtainMessage(399).sendToTarget();
  }

  @Override
  public void onSendFileCancelled(FileInfo fileInfo)
  {
    handler.sendMessage(handler.obtainMessage(207, fileInfo));
  }

  @Override
  public void onSendFileFinish(FileInfo fileInfo) {
    TransferLog.logError(new StringBuilder("Send Finish One File =").append(fileInfo.getDisplayName()).toString());
    // Send and receive finishes share code 202, so the adapter handles both through
    // notifyTransFinished.
    handler.sendMessage(handler.obtainMessage(202, fileInfo));
  }

  @Override
  public void onSendFileFailed(FileInfo fileInfo) {
    handler.sendMessage(handler.obtainMessage(205, fileInfo));
  }

  @Override
  public void onSendFileStart(FileInfo fileInfo) {
    TransferLog.logError(new StringBuilder("Send Start One File =").append(fileInfo.getDisplayName()).toString());
    handler.sendMessage(handler.obtainMessage(201, fileInfo));
  }

  @Override
  public void cancel() {
  }

  @Override
  public void release() {
  }

  @Override
  public void onFinish() {
  }

  /**
   * Holds the view through a WeakReference, so a queued message does not keep a closed screen
   * alive; the adapter is held strongly. The no-argument Handler constructor binds it to the
   * Looper of the thread that creates it.
   */
  public static class ReceiveHandler extends Handler
  {
    public WeakReference<TransferView> viewRef;
    public TransRecyclerAdapter adapter;
    
    public ReceiveHandler(TransRecyclerAdapter adapter, TransferView transferView)
    {
      viewRef = new WeakReference<>(transferView);
      this.adapter = adapter;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // This is null once the view has been collected; every case that uses the view checks it and
      // skips the call.
      TransferView transferView = viewRef.get();
      switch (msg.what)
      {
      // Codes not listed below are dropped without any effect.
      default: 
        return;
      case 399: 
        TransferLog.logError("====================onReceiveThumbnailFinish notify ui");
        // The status text shown is the sender's user name read from ReceiveDataCenter.
        thumbnailPath = ReceiveDataCenter.getInstance().userName;
        if (transferView != null)
        {
          transferView.onThumbnailsReady();
          transferView.showStatus(thumbnailPath);
        }
        // The group is built with 0 and thumbnailPath as its label, even when transferView is
        // gone, so rows can still reach the adapter.
        ItemGroup itemGroup = new ItemGroup(ReceiveDataCenter.getInstance().getCategorizedInfos(), 0, thumbnailPath);
        // Rows are added only when the group is non-empty. This case does not check adapter for
        // null, so the adapter must be set.
        if (!itemGroup.items.isEmpty())
        {
          ArrayList<FileTask> rows = new ArrayList<>();
          FileCatalog.getInstance().addSection(AppUtils.appContext, rows, itemGroup, true);
          adapter.addItems(rows);
        }
        return;
      case 201: 
        FileInfo startInfo = (FileInfo)msg.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter start file=").append(startInfo.getDisplayName()).toString());
        if (adapter != null)
        {
          adapter.notifyTransStarted(startInfo);
        }
        return;
      case 202: 
        FileInfo successInfo = (FileInfo)msg.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter finish file=").append(successInfo.getDisplayName()).toString());
        if (adapter != null)
        {
          adapter.notifyTransFinished(successInfo);
        }
        return;
      case 203: 
        // The message may come from a receive or a send; only task and state are read, so the byte
        // counts set by transferChunk do not affect this case.
        ProgressInfo progress = (ProgressInfo)msg.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter update progress=").append(progress.state).toString());
        if (adapter != null)
        {
          TransferLog.logDebug(new StringBuilder("============222 ReceivePresenter update progress=").append(progress.state).toString());
          adapter.updateProgress(progress.task, progress.state);
        }
        return;
      case 206: 
        ShareResult result = (ShareResult)msg.obj;
        // A null result or a collected view skips the update.
        if ((result != null) && (transferView != null)) {
          transferView.showTransfer(result);
        }
        return;
      case 103: 
        if (transferView != null)
        {
          // The user is always passed as null, so the view learns of the connection but not who
          // connected.
          transferView.onSenderConnected((UserInfo)null);
        }
        return;
      case 304: 
        ProgressInfo progressInfo = (ProgressInfo)msg.obj;
        // Total progress reaches only the view, never the adapter, and is dropped when the view is
        // gone.
        if ((progressInfo != null) && (transferView != null))
        {
          TransferLog.logDebug(new StringBuilder("============ReceivePresenter update total obj.size=").append(progressInfo.transferredBytes).append(" total ").append(progressInfo.totalBytes).append(" speed ").append(progressInfo.speed).toString());
          transferView.updateProgress(progressInfo.transferredBytes, progressInfo.totalBytes, progressInfo.speed);
        }
        return;
      case 207: 
        TransferLog.logDebug("=====================call back ui cancel send file");
        FileInfo fileInfo = (FileInfo)msg.obj;
        // A null FileInfo is ignored, so a cancel message without a task changes no row.
        if ((fileInfo != null) && (adapter != null))
        {
          adapter.notifyTransCanceled(fileInfo);
        }
        return;
      case 205: 
        FileInfo entry = (FileInfo)msg.obj;
        if ((entry != null) && (adapter != null))
        {
          TransferLog.logDebug(new StringBuilder("============ReceivePresenter failed file=").append(entry.getDisplayName()).toString());
          adapter.notifyTransFailed(entry);
        }
        return;
      case 104: 
        // Code 104 carries no payload; onStop ignores its UserInfo argument and posts only the
        // code.
        if (transferView != null) {
          transferView.onSenderDisconnected();
        }
        return;
      }
    }
  }
}
