/*
 * Runs commands on a thread pool with 5 core threads and up to 128 threads, whose extra threads
 * end after 1 idle second. The pool feeds a 5-slot queue that hands out the newest waiting task
 * first. The pool queues a task only while its core threads are busy; once the queue is full it
 * starts extra threads, and past 128 threads its default policy throws RejectedExecutionException.
 * The queue has one lock for adding and one for taking, with an atomic count that lets each side
 * test for empty or full.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class HighPriorityExecutor implements Executor {
  /**
   * Names threads "AsyncTask High #1", "#2" and so on, each at priority 6, one above
   * Thread.NORM_PRIORITY.
   */
  private final ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "AsyncTask High #" + this.threadNumber.getAndIncrement());
      
      thread.setPriority(6);
      return thread;
    }
  };
  /**
   * Once 5 tasks wait here, the next submitted task makes the pool start an extra thread instead
   * of queueing.
   */
  private final BlockingQueue<Runnable> workQueue = new BoundedLinkedQueue(5);
  private final Executor executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
  
  public void execute(Runnable command) {
    this.executor.execute(command);
  }
  
  /**
   * Putters serialize on putLock and wait on notFull, while takers serialize on takeLock and wait
   * on notEmpty. Items hang off head, a dummy node with a null item. Because enqueue links new
   * nodes right after head, take, poll, peek and drainTo return the newest item first.
   */
  private class BoundedLinkedQueue<E> extends AbstractQueue<E> implements Serializable, BlockingQueue<E> {
    private int capacity;
    /**
     * Changed only after a node is linked or unlinked under the matching lock, and read without
     * locks for the quick empty and full checks.
     */
    private final AtomicInteger count = new AtomicInteger();
    transient BoundedLinkedQueue<E>.Node<E> head;
    private final ReentrantLock takeLock = new ReentrantLock();
    
    private final Condition notEmpty = this.takeLock.newCondition();
    
    private final ReentrantLock putLock = new ReentrantLock();
    private final Condition notFull = this.putLock.newCondition();
    
    public BoundedLinkedQueue(int capacity) {
      this.capacity = capacity;
      this.head = new Node<>(null);
    }
    
    public Iterator<E> iterator() {
      return new QueueIterator();
    }
    
    public int size() {
      return this.count.get();
    }
    
    public int drainTo(Collection<? super E> collection) {
      return drainTo(collection, 2147483647);
    }
    
    /**
     * Moves up to maxElements items into collection, newest first, and returns how many moved. A
     * null collection throws NullPointerException, the queue itself throws
     * IllegalArgumentException, and a maxElements of 0 or less moves nothing.
     */
    public int drainTo(Collection<? super E> collection, int maxElements) {
      int n = 0;
      if (collection == null) {
        throw new NullPointerException();
      }
      if (collection == this) {
        throw new IllegalArgumentException();
      }
      if (maxElements > 0) {
        boolean shouldSignalNotFull = false;
        ReentrantLock lock = this.takeLock;
        lock.lock();
        try {
          // enqueue also needs takeLock, so no node can be added while it is held and these n
          // nodes stay linked.
          n = Math.min(maxElements, this.count.get());
          BoundedLinkedQueue<E>.Node<E> h = this.head;
          int i = 0;
          try {
            while (i < n) {
              BoundedLinkedQueue<E>.Node<E> p = h.next;
              collection.add(p.item);
              p.item = null;
              // Each drained node becomes the new dummy head, and the old head is linked to
              // itself, which drops it out of the chain.
              h.next = h;
              h = p;
              i++;
            }
          } finally {
            if (i > 0) {
              this.head = h;
              // The finally block keeps head and count right even if collection.add throws.
              // Putters can only be waiting when the queue was full: with capacity 5 and 5 items,
              // draining 2 returns 5 from getAndAdd, so notFull is signalled.
              shouldSignalNotFull = this.count.getAndAdd(-i) == this.capacity;
            }
          }
        } finally {
          lock.unlock();
          if (shouldSignalNotFull) {
            signalNotFull();
          }
        }
      }
      return n;
    }
    
    /**
     * A non-blocking insert. The unlocked check rejects quickly when full, and the check under
     * putLock catches a race with other putters. i stays -1 when nothing is added, so the result
     * is i >= 0.
     */
    public boolean offer(E e) {
      if (e == null) {
        throw new NullPointerException();
      }
      AtomicInteger count = this.count;
      if (count.get() == this.capacity) {
        return false;
      }
      int i = -1;
      BoundedLinkedQueue<E>.Node<E> node = new Node<>(e);
      ReentrantLock lock = this.putLock;
      lock.lock();
      try {
        if (count.get() < this.capacity) {
          enqueue(node);
          i = count.getAndIncrement();
          // Wakes another waiting putter while room is left; with capacity 5 and 4 items before, i
          // + 1 = 5 and no putter is woken.
          if (i + 1 < this.capacity) {
            this.notFull.signal();
          }
        }
      } finally {
        lock.unlock();
      }
      // i == 0 means the queue was empty before, the only case in which takers may be waiting on
      // notEmpty.
      if (i == 0) {
        signalNotEmpty();
      }
      return i >= 0;
    }
    
    /**
     * Waits on notFull for space up to the timeout. awaitNanos returns the time left, and false is
     * returned once that reaches zero while the queue is still full.
     */
    public boolean offer(E e, long timeout, TimeUnit unit)
      throws InterruptedException
    {
      if (e == null) {
        throw new NullPointerException();
      }
      long nanos = unit.toNanos(timeout);
      ReentrantLock lock = this.putLock;
      AtomicInteger count = this.count;
      lock.lockInterruptibly();
      int i;
      try {
        while (count.get() == this.capacity) {
          if (nanos <= 0L) {
            return false;
          }
          nanos = this.notFull.awaitNanos(nanos);
        }
        enqueue(new Node<>(e));
        i = count.getAndIncrement();
        if (i + 1 < this.capacity) {
          this.notFull.signal();
        }
      } finally {
        lock.unlock();
      }
      if (i == 0) {
        signalNotEmpty();
      }
      return true;
    }
    
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
      long nanos = unit.toNanos(timeout);
      AtomicInteger count = this.count;
      ReentrantLock lock = this.takeLock;
      lock.lockInterruptibly();
      E x;
      int i;
      try {
        while (count.get() == 0) {
          if (nanos <= 0L) {
            return null;
          }
          nanos = this.notEmpty.awaitNanos(nanos);
        }
        x = dequeue();
        i = count.getAndDecrement();
        // i is the count before removal. Above 1 means items remain, so another taker is woken;
        // equal to capacity means the queue was full, so a putter is woken.
        if (i > 1) {
          this.notEmpty.signal();
        }
      } finally {
        lock.unlock();
      }
      if (i == this.capacity) {
        signalNotFull();
      }
      return x;
    }
    
    /**
     * Blocks with no time limit until there is room; an interrupt while waiting throws
     * InterruptedException and adds nothing.
     */
    public void put(E e) throws InterruptedException {
      if (e == null) {
        throw new NullPointerException();
      }
      int i = -1;
      BoundedLinkedQueue<E>.Node<E> node = new Node<>(e);
      ReentrantLock lock = this.putLock;
      AtomicInteger count = this.count;
      lock.lockInterruptibly();
      try {
        while (count.get() == this.capacity) {
          this.notFull.await();
        }
        enqueue(node);
        i = count.getAndIncrement();
        if (i + 1 < this.capacity) {
          this.notFull.signal();
        }
      } finally {
        lock.unlock();
      }
      if (i == 0) {
        signalNotEmpty();
      }
    }
    
    public int remainingCapacity() {
      return this.capacity - this.count.get();
    }
    
    public E take() throws InterruptedException
    {
      AtomicInteger count = this.count;
      ReentrantLock lock = this.takeLock;
      lock.lockInterruptibly();
      E x;
      int i;
      try {
        while (count.get() == 0) {
          this.notEmpty.await();
        }
        x = dequeue();
        i = count.getAndDecrement();
        if (i > 1) {
          this.notEmpty.signal();
        }
      } finally {
        lock.unlock();
      }
      if (i == this.capacity) {
        signalNotFull();
      }
      return x;
    }
    
    /**
     * Returns the newest item without removing it, or null when empty; the unlocked count check
     * skips locking for an empty queue.
     */
    public E peek() {
      if (this.count.get() != 0) {
        ReentrantLock lock = this.takeLock;
        lock.lock();
        try {
          BoundedLinkedQueue<E>.Node<E> first = this.head.next;
          if (first != null) {
            return first.item;
          }
        } finally {
          lock.unlock();
        }
      }
      return null;
    }
    
    /**
     * A non-blocking take that returns null when empty. The count is checked again under takeLock
     * because another taker may have emptied the queue after the first check.
     */
    public E poll()
    {
      AtomicInteger count = this.count;
      E x = null;
      if (count.get() != 0) {
        int i = -1;
        ReentrantLock lock = this.takeLock;
        lock.lock();
        try {
          if (count.get() > 0) {
            x = dequeue();
            i = count.getAndDecrement();
            if (i > 1) {
              this.notEmpty.signal();
            }
          }
        } finally {
          lock.unlock();
        }
        if (i == this.capacity) {
          signalNotFull();
        }
      }
      return x;
    }
    
    // Links the node directly behind the head, so the most recently added task is taken first.
    private void enqueue(BoundedLinkedQueue<E>.Node<E> node) {
      // head.next is also changed by takes, so it is only changed while takeLock is held. Callers
      // hold putLock, which keeps the putLock before takeLock order.
      ReentrantLock lock = this.takeLock;
      lock.lock();
      try {
        node.next = this.head.next;
        this.head.next = node;
      } finally {
        lock.unlock();
      }
    }
    
    /**
     * The caller must hold takeLock, and the count must be above zero. Unlike in drainTo, the
     * dummy head stays in place, and the removed node's link and item are cleared.
     */
    private E dequeue() {
      BoundedLinkedQueue<E>.Node<E> node = this.head.next;
      this.head.next = node.next;
      node.next = null;
      E x = node.item;
      node.item = null;
      return x;
    }
    
    /**
     * Takes putLock before takeLock, the same order as enqueue called under putLock, so neither
     * path can deadlock the other; fullyUnlock releases them in reverse.
     */
    private void fullyLock() {
      this.putLock.lock();
      this.takeLock.lock();
    }
    
    void fullyUnlock() {
      this.takeLock.unlock();
      this.putLock.unlock();
    }
    
    /**
     * The caller must hold both locks through fullyLock; holding putLock is what allows notFull to
     * be signalled directly.
     */
    void unlink(BoundedLinkedQueue<E>.Node<E> node, BoundedLinkedQueue<E>.Node<E> trail) {
      node.item = null;
      trail.next = node.next;
      if (this.count.getAndDecrement() == this.capacity) {
        this.notFull.signal();
      }
    }
    
    /**
     * Condition.signal needs its own lock, so the other side's lock is taken briefly; callers do
     * this after releasing their own lock.
     */
    private void signalNotFull() {
      ReentrantLock lock = this.putLock;
      lock.lock();
      try {
        this.notFull.signal();
      } finally {
        lock.unlock();
      }
    }
    
    private void signalNotEmpty() {
      ReentrantLock lock = this.takeLock;
      lock.lock();
      try {
        this.notEmpty.signal();
      } finally {
        lock.unlock();
      }
    }
    
    /**
     * A null item marks the dummy head or a node that has been removed.
     */
    class Node<E>
    {
      E item;
      BoundedLinkedQueue<E>.Node<E> next;
      
      Node(E e) {
        this.item = e;
      }
    }
    
    /**
     * Captures the next node and its item under both locks, so next returns that item even if it
     * is taken later. Items added after the iterator is created are linked ahead of its position
     * and are never seen.
     */
    public class QueueIterator
      implements Iterator<E>
    {
      private BoundedLinkedQueue<E>.Node<E> next;
      private E nextItem;
      private BoundedLinkedQueue<E>.Node<E> lastReturned;
      
      QueueIterator()
      {
        HighPriorityExecutor.BoundedLinkedQueue.this.fullyLock();
        try {
          this.next = HighPriorityExecutor.BoundedLinkedQueue.this.head.next;
          if (this.next != null) {
            this.nextItem = this.next.item;
          }
        } finally {
          HighPriorityExecutor.BoundedLinkedQueue.this.fullyUnlock();
        }
      }
      
      public boolean hasNext()
      {
        return this.next != null;
      }
      
      // Skips nodes whose item was already removed.
      private BoundedLinkedQueue<E>.Node<E> nextNode(BoundedLinkedQueue<E>.Node<E> node)
      {
        for (;;)
        {
          BoundedLinkedQueue<E>.Node<E> successor = node.next;
          if ((successor == null) || (successor.item != null)) {
            return successor;
          }
          node = successor;
        }
      }
      
      /**
       * Returns the cached item and moves on to the next node that still has an item; throws
       * NoSuchElementException at the end.
       */
      public E next()
      {
        HighPriorityExecutor.BoundedLinkedQueue.this.fullyLock();
        try {
          if (this.next == null) {
            throw new NoSuchElementException();
          }
          E item = this.nextItem;
          this.lastReturned = this.next;
          this.next = nextNode(this.next);
          this.nextItem = (this.next == null ? null : this.next.item);
          return item;
        }
        finally
        {
          HighPriorityExecutor.BoundedLinkedQueue.this.fullyUnlock();
        }
      }
      
      /**
       * Unlinks the last returned node if it is still in the chain; a second call, or a call
       * before next, finds nothing and returns quietly.
       */
      public void remove()
      {
        HighPriorityExecutor.BoundedLinkedQueue.this.fullyLock();
        try {
          BoundedLinkedQueue<E>.Node<E> node = this.lastReturned;
          this.lastReturned = null;
          BoundedLinkedQueue<E>.Node<E> trail = HighPriorityExecutor.BoundedLinkedQueue.this.head;
          for (BoundedLinkedQueue<E>.Node<E> p = trail.next; p != null; p = p.next)
          {
            if (p == node)
            {
              HighPriorityExecutor.BoundedLinkedQueue.this.unlink(p, trail);
              return;
            }
            trail = p;
          }
          return;
        }
        finally
        {
          HighPriorityExecutor.BoundedLinkedQueue.this.fullyUnlock();
        }
      }
    }
  }
}
