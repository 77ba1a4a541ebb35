/*
 * Lazily built process-wide pool of five threads; GpsLocator submits its first server loop here.
 */
package com.galvovex.location;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceExecutor {
	private static volatile ServiceExecutor instance = null;

	private ExecutorService executor;

	private ServiceExecutor() {
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * The synchronized method already serialises callers, so at most one pool is created.
	 */
	public synchronized static ServiceExecutor getInstance() {
		if (instance == null) {
			synchronized (ServiceExecutor.class) {
				if (instance == null) {
					instance = new ServiceExecutor();
				}
			}
		}
		return instance;
	}

	public void execute(Runnable r) {
		executor.execute(r);
	}
}
