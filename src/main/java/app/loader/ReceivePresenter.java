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

/**
 * Forwards receive and send callbacks to handler as message codes, which ReceiveHandler applies on
 * its own thread.
 */
public class ReceivePresenter
  extends BaseView<TransferView>
  implements StateListener
{
  /**
   * Static, so it is shared by every instance; it is written when message 399 is handled.
   */
  public static String thumbnailPath = "";
  public Handler handler;
  public TransRecyclerAdapter listener;
  
  public ReceivePresenter(TransRecyclerAdapter adapter)
  {
    context = AppUtils.appContext;
    listener = adapter;

    ReceiveManager.getInstance().addObserver(this);
    ReceiveManager.internalStateCallback = this;
    // The contains check keeps this presenter out of the send listener list twice, so each send
    // event is posted once.
    SendManager sendManager = SendManager.getInstance();
    if (!sendManager.uiListeners.contains(this)) {
      sendManager.uiListeners.add(this);
    }
  }
  
  @Override
  public void start() {}
  
  @Override
  public void updateProgress(int paramInt, long paramLong1, long paramLong2, float paramFloat) {}
  
  @Override
  public void onProgress(int paramInt, long paramLong1, long paramLong2, float paramFloat)
  {
    BaseView.ProgressInfo localProgressInfo = new BaseView.ProgressInfo();
    localProgressInfo.transferredBytes = paramLong1;
    localProgressInfo.totalBytes = paramLong2;
    localProgressInfo.speed = paramFloat;
    // Only onStart, onStop and onTaskComplete check handler for null, so handler must be assigned
    // before any other callback arrives.
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(304, localProgressInfo));
  }
  
  @Override
  public void onStart(UserInfo paramUserInfo)
  {
    Handler localHandler = handler;
    if (localHandler != null) {
      // Code 103 makes ReceiveHandler call onSenderConnected with a null user.
      localHandler.obtainMessage(103).sendToTarget();
    }
  }
  
  @Override
  public void onStop(UserInfo paramUserInfo)
  {
    Handler localHandler = handler;
    if (localHandler != null) {
      // Code 104 makes ReceiveHandler call onSenderDisconnected.
      localHandler.obtainMessage(104).sendToTarget();
    }
  }
  
  @Override
  public void onTaskComplete(FileInfo paramFileInfo)
  {
    TransferLog.logDebug(new StringBuilder("Received one File Start=").append(paramFileInfo.getDisplayName()).toString());
    if (handler != null)
    {
      Handler localHandler = handler;
      // Code 201 reaches notifyTransStarted.
      localHandler.sendMessage(localHandler.obtainMessage(201, paramFileInfo));
    }

  }
  
  @Override
  public void onTaskStart(FileInfo paramFileInfo)
  {
    TransferLog.logError(new StringBuilder("Received one File Finish=").append(paramFileInfo.getDisplayName()).toString());

    int i;
    // Only the direct children of a directory are scanned, not nested folders.
    if (paramFileInfo.isDirectory)
    {
      File[] files = new File(paramFileInfo.path).listFiles();
      // A folder that cannot be listed scans nothing.
      for (File file : files != null ? files : new File[0]) {
        MediaScannerConnection.scanFile(context, (new String[] {String.valueOf(file)}), null, null);
      }
    } else {
      MediaScannerConnection.scanFile(context, (new String[] {String.valueOf(new File(paramFileInfo.path))}), null, null);
    }
    if (paramFileInfo.fileType == FileType.APK)
    {
      String str = paramFileInfo.path;
      // for a split APK directory, read the icon from the base APK
      if ((!TextUtils.isEmpty(str)) && (new File(str).isDirectory()))
      {
        File[] arrayOfFile = new File(str).listFiles();
        // If no entry name contains "base", str stays the directory path and that path is given to
        // getArchiveIcon.
        i = arrayOfFile != null ? arrayOfFile.length : 0;
        int j = 0;
        for (;;)
        {
          if (j >= i) {
            break;
          }
          Object localObject = arrayOfFile[j];
          if ((localObject != null) && (!TextUtils.isEmpty(((File) localObject).getName())) && (((File) localObject).getName().contains("base")))
          {
            str = ((File) localObject).getPath();
            break;
          }
          j++;
        }
      }
      paramFileInfo.icon = ApkInstaller.getInstance().getArchiveIcon(str);
      AppListManager.encodeIcon(paramFileInfo.icon, paramFileInfo);
    }
    Handler localHandler = handler;
    // Code 202 reaches notifyTransFinished.
    localHandler.sendMessage(localHandler.obtainMessage(202, paramFileInfo));

  }
  
  @Override
  public void onChunkProgress(FileInfo paramFileInfo, int paramInt, long paramLong1, long paramLong2)
  {
    TransferLog.logDebug(new StringBuilder("Recv file=").append(paramFileInfo.getDisplayName()).append(" Progress=").append(paramInt).append(" curFileReceivedBytes=").append(paramLong1).append(" curFileTotalBytes=").append(paramLong2).toString());
    // Only task and state are filled, which are the only fields the 203 case reads.
    ProgressInfo obj = new ProgressInfo();
    obj.task = paramFileInfo;
    obj.state = paramInt;
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(203, obj));
  }
  
  @Override
  public void setState(ShareResult paramShareResult)
  {
    // A new ShareResult is posted, so setting finished never touches the caller's object.
    ShareResult localShareResult = new ShareResult();
    localShareResult.copyFrom(paramShareResult);
    localShareResult.finished = true;
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(206, localShareResult));
  }
  
  @Override
  public void onStateChanged(ShareResult paramShareResult)
  {
    ShareResult localShareResult = new ShareResult();
    localShareResult.copyFrom(paramShareResult);
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(206, localShareResult));
    // This statistics event is queued on every call, not once per session.
    StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_all_finish", false);
  }
  
  @Override
  public void onTaskCancelled(FileInfo paramFileInfo)
  {
    Handler localHandler = handler;
    // Cancelled and setParent both post 207, which reaches notifyTransCanceled.
    localHandler.sendMessage(localHandler.obtainMessage(207, paramFileInfo));
  }
  
  @Override
  public void onTaskPaused(FileInfo paramFileInfo)
  {
    Handler localHandler = handler;
    // Paused and copyFrom both post 205, which reaches notifyTransFailed.
    localHandler.sendMessage(localHandler.obtainMessage(205, paramFileInfo));
  }
  
  @Override
  public void transferChunk(FileInfo paramFileInfo, int paramInt, long paramLong1, long paramLong2)
  {
    TransferLog.logDebug(new StringBuilder("Send File=").append(paramFileInfo.path).append(" Progress=").append(paramInt).append(" sendSize=").append(paramLong1).append(" totalSize=").append(paramLong2).toString());
    // The byte counts are filled here, but the 203 case reads only task and state.
    ProgressInfo obj = new ProgressInfo();
    obj.task = paramFileInfo;
    obj.transferredBytes = paramLong1;
    obj.totalBytes = paramLong2;
    obj.state = paramInt;
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(203, obj));
  }
  
  @Override
  public void onReset()
  {
    // The 399 case reads ReceiveDataCenter and appends its categorized items to the adapter.
    handler.obtainMessage(399).sendToTarget();
  }

  @Override
  public void setParent(FileInfo paramFileInfo)
  {
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(207, paramFileInfo));
  }

  @Override
  public void linkTask(FileInfo paramFileInfo) {
    TransferLog.logError(new StringBuilder("Send Finish One File =").append(paramFileInfo.getDisplayName()).toString());
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(202, paramFileInfo));
  }

  @Override
  public void copyFrom(FileInfo paramFileInfo) {
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(205, paramFileInfo));
  }

  @Override
  public void detachTask(FileInfo paramFileInfo) {
    TransferLog.logError(new StringBuilder("Send Start One File =").append(paramFileInfo.getDisplayName()).toString());
    Handler localHandler = handler;
    localHandler.sendMessage(localHandler.obtainMessage(201, paramFileInfo));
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
   * The view is held weakly so a queued message does not keep it alive, and every view-using case
   * checks that it is still there. The adapter is held strongly.
   */
  public static class ReceiveHandler extends Handler
  {
    public WeakReference<TransferView> viewRef;
    public TransRecyclerAdapter callback;
    
    public ReceiveHandler(TransRecyclerAdapter adapter, TransferView paramTransferView)
    {
      viewRef = new WeakReference(paramTransferView);
      callback = adapter;
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      super.handleMessage(paramMessage);
      TransferView localTransferView = (TransferView)viewRef.get();
      switch (paramMessage.what)
      {
      default: 
        return;
      case 399: 
        TransferLog.logError("====================onReceiveThumbnailFinish notify ui");
        // This is written even when the view is gone, so later readers of thumbnailPath see it.
        thumbnailPath = ReceiveDataCenter.getInstance().userName;
        if (localTransferView != null)
        {
          localTransferView.onThumbnailsReady();
          localTransferView.showStatus(thumbnailPath);
        }
        ItemGroup itemGroup = new ItemGroup(ReceiveDataCenter.getInstance().getCategorizedInfos(), 0, thumbnailPath);
        // Rows are added only when the group is non-empty. This case does not check callback for
        // null, so the adapter must be set.
        if (!itemGroup.items.isEmpty())
        {
          ArrayList<FileTask> resultList2 = new ArrayList<>();
          FileCatalog.getInstance().addSection(AppUtils.appContext, resultList2, itemGroup, true);
          callback.addItems(resultList2);
        }
        return;
      case 201: 
        FileInfo startInfo = (FileInfo)paramMessage.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter start file=").append(startInfo.getDisplayName()).toString());
        if (callback != null)
        {
          callback.notifyTransStarted(startInfo);
        }
        return;
      case 202: 
        FileInfo successInfo = (FileInfo)paramMessage.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter finish file=").append(successInfo.getDisplayName()).toString());
        if (callback != null)
        {
          callback.notifyTransFinished(successInfo);
        }
        return;
      case 203: 
        ProgressInfo progressInfo2 = (ProgressInfo)paramMessage.obj;
        TransferLog.logDebug(new StringBuilder("============ReceivePresenter update progress=").append(progressInfo2.state).toString());
        if (callback != null)
        {
          TransferLog.logDebug(new StringBuilder("============222 ReceivePresenter update progress=").append(progressInfo2.state).toString());
          callback.updateProgress(progressInfo2.task, progressInfo2.state);
        }
        return;
      case 206: 
        ShareResult obj2 = (ShareResult)paramMessage.obj;
        if ((obj2 != null) && (localTransferView != null)) {
          localTransferView.showTransfer(obj2);
        }
        return;
      // Code 103 comes from onStart.
      case 103: 
        if (localTransferView != null)
        {
          localTransferView.onSenderConnected((UserInfo)null);
        }
        return;
      case 304: 
        ProgressInfo progressInfo = (ProgressInfo)paramMessage.obj;
        if ((progressInfo != null) && (localTransferView != null))
        {
          TransferLog.logDebug(new StringBuilder("============ReceivePresenter update total obj.size=").append(progressInfo.transferredBytes).append(" total ").append(progressInfo.totalBytes).append(" speed ").append(progressInfo.speed).toString());
          localTransferView.updateProgress(progressInfo.transferredBytes, progressInfo.totalBytes, progressInfo.speed);
        }
        return;
      case 207: 
        TransferLog.logDebug("=====================call back ui cancel send file");
        FileInfo paramFileInfo = (FileInfo)paramMessage.obj;
        if ((paramFileInfo != null) && (callback != null))
        {
          callback.notifyTransCanceled(paramFileInfo);
        }
        return;
      case 205: 
        FileInfo entry = (FileInfo)paramMessage.obj;
        if ((entry != null) && (callback != null))
        {
          TransferLog.logDebug(new StringBuilder("============ReceivePresenter failed file=").append(entry.getDisplayName()).toString());
          callback.notifyTransFailed(entry);
        }
        return;
      // Code 104 comes from onStop.
      case 104: 
        if (localTransferView != null) {
          localTransferView.onSenderDisconnected();
        }
        return;
      }
    }
  }
}
