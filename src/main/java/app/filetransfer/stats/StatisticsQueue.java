/*
 * Queues statistics reports in memory and sends them on one background thread. The three enqueue
 * methods check their strings, add a StatisticsReport to tasks and call startWorker, which submits
 * this queue to the executor unless a run is in progress or tasks is empty. Each run tries every
 * queued task once and removes it either way: a failed report goes to DbStatisticsWorker for
 * saving, and a sent one prompts DbStatisticsWorker to send what it saved. After a run, a
 * main-thread callback restarts the worker if tasks arrived meanwhile.
 */
package app.filetransfer.stats;

import android.text.TextUtils;

import app.util3.ThreadUtil;
import app.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsQueue implements Runnable {

	/**
	 * Copy-on-write, so the enqueue methods can add while run iterates and removes on the executor
	 * thread; each loop sees a snapshot.
	 */
	public CopyOnWriteArrayList<BaseReportTask> tasks = new CopyOnWriteArrayList<BaseReportTask>();
	public static StatisticsQueue instance;

	/**
	 * True only while run is in progress; startWorker returns early while it is set, so tasks
	 * added during a run wait for the callback posted at its end.
	 */
	public boolean working = false;
	public ExecutorService executor;

	public StatisticsQueue() {
		// A single thread, so runs submitted by startWorker never overlap.
		executor = Executors.newSingleThreadExecutor();
	}

	public synchronized static StatisticsQueue getInstance() {
		if (instance == null) {
			instance = new StatisticsQueue();
		}
		return instance;
	}

	@Override
	public void run() {
		Logger.debug("Statistics", "start work thread", Thread.currentThread().getId(), tasks.size());
		working = true;
		boolean flag = drainTasks();
		// A second pass, only after a fully successful first pass, sends tasks that were added
		// while the first pass ran.
		if (flag && !tasks.isEmpty()) {
			flag = drainTasks();
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (!tasks.isEmpty()) {
					startWorker();
				}
			}
		};

		long delay = 10;
		// The restart check comes 5 ms after a clean run and 10 ms after any failure.
		if (flag) {
			delay = 5;
		}
		ThreadUtil.mainHandler.postDelayed(r, delay);
		working = false;

		Logger.debug("Statistics", "end work thread", Thread.currentThread().getId(), tasks.size(), flag);
	}

	/**
	 * Returns true only if every task in the snapshot was sent; an empty list also returns true.
	 */
	public final boolean drainTasks() {
		boolean flag = true;
		for (BaseReportTask task : tasks) {
			if (task.send()) {
				// 发送成功,删掉它并马上开工发送保存的任务
				tasks.remove(task);
				DbStatisticsWorker.getInstance().startWorker();
			} else {
				flag = false;
				// 缓存
				tasks.remove(task);
				if (task instanceof StatisticsReport) {
					DbStatisticsWorker.getInstance().saveStatistic((StatisticsReport) task);
				}
			}
		}
		return flag;
	}

	/**
	 * 将事件加入队列中
	 * 
	 * @param action
	 *            事件中的action
	 * @param type
	 *            事件中的type
	 * @param ex
	 *            事件中的扩展字段
	 * @param cache
	 *            是否失败后缓存起来
	 */
	public void enqueueEvent(String type, String action, String ex, boolean cache) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ex)) {
			Logger.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action + ",ex1:" + ex);
			return;
		}
		Logger.debug("Statistics", "send type", type + " action :" + action + ",ex1:" + ex);
		StatisticsReport task = new StatisticsReport(action, type, ex, cache);
		tasks.add(task);
		startWorker();
	}

	public void enqueueUniqueEvent(String type, String action, String ex, boolean cache) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ex)) {
			Logger.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
			// Invalid input still starts the worker, so tasks already queued get sent.
			startWorker();
			return;
		}
		// 是否已经发送了type 和 action？是的话就算了，不发送了
		boolean flag = true;
		// The loop reads a snapshot, so tasks removed meanwhile by the worker cannot throw.
		for (BaseReportTask task : tasks) {
			// Every task added by this class is a StatisticsReport, so this cast holds.
			StatisticsReport r = (StatisticsReport) task;

			if (r.action.equals(action) && r.type.equals(type) && ex.equals(r.extra1)) {
				// 已经添加了
				flag = false;
				break;
			}
		}

		if (flag) {
			Logger.debug("Statistics", "send type", type + " action :" + action);
			StatisticsReport task = new StatisticsReport(action, type, ex, cache);
			tasks.add(task);
			startWorker();
		} else {
			Logger.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
			startWorker();
		}
	}

	/**
	 * 将事件加入队列中
	 * 
	 * @param action
	 *            事件中的action
	 * @param type
	 *            事件中的type
	 * @param cache
	 *            是否失败后缓存起来
	 */
	public void enqueueSimpleEvent(String type, String action, boolean cache) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
			Logger.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
			return;
		}
		Logger.debug("Statistics", "send type", type + " action :" + action);
		StatisticsReport task = new StatisticsReport(action, type, cache);
		tasks.add(task);
		startWorker();
	}

	public void startWorker() {
		if (working) {
			Logger.debug("Statistics", "work thread already started.", tasks.size());
			return;
		}

		if (tasks.isEmpty()) {
			Logger.debug("Statistics", "type list is empty.");
			return;
		}

		executor.execute(this);
	}
}
