package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * This class implements a form of Executor that only uses a single thread,
 * but has bounding on it. It will block until the queue is not full
 * if execute() is called while the queue is full.
 */

public class BoundedSingleThreadExecutor implements Executor
{
	private final static Logger logger = LoggerFactory.getLogger(BoundedSingleThreadExecutor.class);
	
	private BlockingQueue<Runnable> queue;
	private Thread thread;
	private volatile boolean active = true;
	
	public static void main(String[] args)
	{
		Executor exec = new BoundedSingleThreadExecutor();
		
		// 1000 tasks of 100 ms each against a capacity of 100, so execute blocks once the queue
		// fills.
		for (int i=0; i<1000; i++) {
			if (i%100==0) {
				System.out.println("Queued " + i + " tasks");
			}

			final int j = i;
			
			exec.execute(new Runnable() {
				public void run() {
					System.out.println(j + " " + Thread.currentThread().getName());
					try { Thread.sleep(100); } catch (InterruptedException e) {}
				}});
		}
	}
	
	public BoundedSingleThreadExecutor()
	{
		// Default capacity is 100 queued tasks.
		this(100);
	}
	
	public BoundedSingleThreadExecutor(int queueSize)
	{
		// ArrayBlockingQueue rejects a queueSize below 1 with IllegalArgumentException.
		queue = new ArrayBlockingQueue<Runnable>(queueSize);
		
		thread = new Thread(new Runnable() {
			public void run() {
				while (active) {
					try {
						Runnable r = queue.take();
						if (r != null) {
							try {
								// A failing task is logged so that it cannot end the single worker
								// thread.
								r.run();
							}
							catch (Throwable e) {
								logger.error("Failed to invoke task", e);
							}
						}
					}
					catch (InterruptedException e) {
						// ignore
					}
				}
			}
		});
		
		thread.start();
	}
	
	public void execute(Runnable runnable)
	{
		try
		{
			// Blocks while the queue is full, which throttles callers. If interrupted, the task is
			// not queued.
			queue.put(runnable);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Failed to add task to queue");
		}		
	}
	
	public void shutdown() {
		// The worker exits after its current task once it sees this flag, so tasks still queued
		// are never run.
		this.active = false; 
		// wakes the worker if it waits on an empty queue
		queue.offer(new Runnable() {
			public void run() {}
		});
	}
}
