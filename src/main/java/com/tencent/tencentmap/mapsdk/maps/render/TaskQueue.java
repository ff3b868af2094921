/*
 * Downloads queued URLs one at a time on a single worker thread through the fetcher and reports
 * each result to the listener. enqueue starts the worker if it is not running and skips URLs
 * already pending or downloading. The newest URL is taken first. The worker sleeps 100 ms before
 * each take and waits on waitLock while the list is empty. stop cancels pending URLs and wakes the
 * worker so it can end.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.Hashtable;
import java.util.LinkedList;

public class TaskQueue implements Runnable {
  private LinkedList<String> pendingUrls = new LinkedList();
  /**
   * Holds URLs that are pending or downloading; an entry is removed once its download ends, so the
   * same URL can be queued again.
   */
  private Hashtable<String, Boolean> queuedUrls = new Hashtable();
  
  private DownloadExecutor fetcher;
  private MapDataListener listener;
  private Object waitLock = new Object();
  private volatile boolean running;
  private Thread thread;
  
  public void setFetcher(DownloadExecutor fetcher) {
    this.fetcher = fetcher;
  }
  
  public void setListener(MapDataListener listener) {
    this.listener = listener;
  }
  
  /**
   * Pending URLs get onCancelled first. running is cleared before the notify and interrupt, so a
   * woken worker leaves its loop instead of waiting again.
   */
  public void stop() {
    clearQueue();
    this.running = false;
    synchronized (this.waitLock) {
      this.waitLock.notifyAll();
    }
    if (this.thread != null) {
      this.thread.interrupt();
    }
  }
  
  /**
   * Calls listener.onCancelled for every pending URL, so the listener must be set when any are
   * pending. A URL already being downloaded is not cancelled, but its entry in queuedUrls is
   * dropped.
   */
  public void clearQueue() {
    synchronized (this.pendingUrls) {
      for (int i = 0; i < this.pendingUrls.size(); i++) {
        String str = (String) this.pendingUrls.get(i);
        this.listener.onCancelled(str);
      }
      this.pendingUrls.clear();
    }
    this.queuedUrls.clear();
  }
  
  private void start() {
    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
  }
  
  public void enqueue(String url) {
    if (!this.running) {
      start();
    }
    if (this.queuedUrls.containsKey(url)) {
      return;
    }
    
    synchronized (this.pendingUrls) {
      // Added at the front, and takeNext also removes from the front, so the newest URL is
      // downloaded first.
      this.pendingUrls.addFirst(url);
    }
    this.queuedUrls.put(url, Boolean.valueOf(true));
    synchronized (this.waitLock) {
      this.waitLock.notify();
    }
  }
  
  public void run() {
    while (this.running) {
      try {
        Thread.sleep(100L);
        String str = takeNext();
        if (str != null) {
          download(str);
        } else if (this.running) {
          // enqueue adds to the list before it notifies under waitLock. Because emptiness is
          // checked while waitLock is held, that notify cannot fall between the check and the
          // wait.
          synchronized (this.waitLock) {
            boolean empty;
            synchronized (this.pendingUrls) {
              empty = this.pendingUrls.isEmpty();
            }
            if (empty) {
              this.waitLock.wait();
            }
          }
        }
      } catch (InterruptedException e) {
        // Keep looping; the running flag decides whether the worker ends.
        Logger.error("DownloadMgr get exception:" + e.getMessage());
      }
    }
  }
  
  private String takeNext() {
    synchronized (this.pendingUrls) {
      return this.pendingUrls.isEmpty() ? null : (String) this.pendingUrls.removeFirst();
    }
  }
  
  /**
   * Results are dispatched only while running, so no callback follows stop. A thrown exception is
   * reported as onFailed, and the URL leaves queuedUrls in either case.
   */
  private void download(String url) {
    try {
      byte[] data = this.fetcher.download(url);
      if (this.running) {
        dispatchResult(url, data);
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (this.running) {
        dispatchResult(url, null);
      }
    }
    this.queuedUrls.remove(url);
  }
  
  private void dispatchResult(String url, byte[] data) {
    if (this.listener != null) {
      // A null download result counts as a failure.
      if (data == null) {
        this.listener.onFailed(url);
      } else {
        this.listener.onDownloaded(url, data);
      }
    }
  }
}
