package com.brisania.timeline.data;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued {@link ThreadPoolTask}s on a fixed number of threads. Tasks may be added before or
 * after start(); a polling thread hands them to the pool in FIFO or LIFO order.
 */
public class ThreadPoolManager {
	/** 先进先出 */
	public static final int TYPE_FIFO = 0;
	/** 后进先出 */
	public static final int TYPE_LIFO = 1;

	private final int type;
	private final int poolSize;
	/**
	 * Guarded by its own monitor, which is also the wait/notify channel; start and stop use the
	 * manager's lock instead.
	 */
	private final LinkedList<ThreadPoolTask> asyncTasks = new LinkedList<ThreadPoolTask>();
	private ExecutorService pool;
	private Thread poolThread;
	/**
	 * volatile so the polling thread sees stop() without taking the manager's lock.
	 */
	private volatile boolean running;

	/**
	 * @param type     TYPE_FIFO (0) or TYPE_LIFO (1, also used for any other value)
	 * @param poolSize number of tasks run at the same time (at least 1)
	 */
	public ThreadPoolManager(int type, int poolSize) {
		this.type = type == TYPE_FIFO ? TYPE_FIFO : TYPE_LIFO;
		this.poolSize = poolSize > 0 ? poolSize : 1;
	}

	public void addAsyncTask(ThreadPoolTask task) {
		if (task == null) {
			return;
		}
		synchronized (asyncTasks) {
			asyncTasks.addLast(task);
			// Wakes the polling thread if it waits on an empty queue.
			asyncTasks.notifyAll();
		}
	}

	/**
	 * Starts handing queued tasks to the pool; a second call while running does nothing.
	 */
	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		pool = Executors.newFixedThreadPool(poolSize);
		// The thread keeps this local executor: stop() nulls the field, and after shutdownNow
		// execute throws, which the catch below prints.
		final ExecutorService runPool = pool;
		poolThread = new Thread("ThreadPoolManager") {
			@Override
			public void run() {
				while (running) {
					ThreadPoolTask task = null;
					synchronized (asyncTasks) {
						// The looped wait survives spurious wakeups and rechecks running after
						// stop's notifyAll.
						while (running && asyncTasks.isEmpty()) {
							try {
								asyncTasks.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
						if (!running) {
							return;
						}
						// With A, B, C queued, FIFO hands A first and LIFO hands C first.
						task = type == TYPE_FIFO ? asyncTasks.removeFirst() : asyncTasks.removeLast();
					}
					try {
						// Executed outside the queue lock so addAsyncTask is not blocked
						// meanwhile.
						runPool.execute(task);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Daemon, so this thread alone never keeps the process alive.
		poolThread.setDaemon(true);
		poolThread.start();
	}

	/**
	 * Stops polling, drops the tasks not yet started and interrupts the running ones.
	 */
	public synchronized void stop() {
		// running is cleared before the notifyAll, so the woken thread sees false and returns.
		running = false;
		synchronized (asyncTasks) {
			asyncTasks.clear();
			asyncTasks.notifyAll();
		}
		if (poolThread != null) {
			// Interrupting ends a wait on the empty queue at once.
			poolThread.interrupt();
			poolThread = null;
		}
		if (pool != null) {
			// shutdownNow interrupts running tasks and discards those handed over but not yet
			// started.
			pool.shutdownNow();
			pool = null;
		}
	}
}
