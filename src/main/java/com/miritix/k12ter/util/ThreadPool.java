package com.miritix.k12ter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池（单例），线程数为 CPU 核数 + 1
 */
public class ThreadPool {

	private static ThreadPool instance;
	private final int threadNumber;
	private final ExecutorService executor;

	private ThreadPool() {
		threadNumber = Runtime.getRuntime().availableProcessors() + 1;
		executor = Executors.newFixedThreadPool(threadNumber);
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	/** 线程数 */
	public int getThreadNumber() {
		return threadNumber;
	}

	/** 在池中执行任务 */
	public void execute(Runnable task) {
		executor.execute(task);
	}
}
