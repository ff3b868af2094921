/*
 * A fixed-size first-in first-out array buffer with no locking; each index is reduced modulo
 * capacity before use, so tail may equal capacity between calls. A capacity of n holds at most n -
 * 1 items, and the capacity must be positive because every check divides by it.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class RingBuffer<E> {
  private int capacity;
  private volatile Object[] buffer;
  private volatile int tail;
  private volatile int head;
  
  public RingBuffer(int capacity) {
    this.capacity = capacity;
    this.buffer = new Object[this.capacity];
    this.head = (this.tail = 0);
  }
  
  private void reset() {
    this.head = (this.tail = 0);
  }
  
  public boolean offer(E e) {
    boolean added = false;
    if (isFull()) {
      added = false;
    } else {
      this.tail %= this.capacity;
      this.buffer[(this.tail++)] = e;
      added = true;
    }
    return added;
  }
  
  public E poll() {
    Object item;
    if (isEmpty()) {
      item = null;
    } else {
      this.head %= this.capacity;
      item = this.buffer[this.head];
      this.buffer[this.head] = null;
      this.head += 1;
    }
    return (E) item;
  }
  
  public void clear() {
    reset();
    for (int i = 0; i < this.buffer.length; i++) {
      this.buffer[i] = null;
    }
  }
  
  // One slot stays free so that a full buffer can be told apart from an empty one.
  public boolean isFull() {
    // With capacity 3, after two offers tail is 2 and head is 0; (2 + 1) % 3 = 0 equals head, so
    // the buffer is full with 2 items.
    return (this.tail + 1) % this.capacity == this.head % this.capacity;
  }
  
  public boolean isEmpty() {
    return this.tail % this.capacity == this.head % this.capacity;
  }
}
