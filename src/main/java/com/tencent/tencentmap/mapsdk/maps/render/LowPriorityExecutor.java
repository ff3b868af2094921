/*
 * Runs commands on a pool of 5 core threads and up to 128 threads. Tasks wait in a first-in
 * first-out queue of 20, so extra threads start only after 20 tasks are waiting. Threads keep the
 * priority of the thread that creates them, and the public executor field lets callers submit
 * directly.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LowPriorityExecutor implements Executor {
  private final ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    
    public Thread newThread(Runnable r) {
      return new Thread(r, "AsyncTask Low #" + this.threadNumber.getAndIncrement());
    }
  };
  private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(20);
  public final Executor executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, this.workQueue, this.threadFactory);
  
  public void execute(Runnable command) {
    this.executor.execute(command);
  }
}
