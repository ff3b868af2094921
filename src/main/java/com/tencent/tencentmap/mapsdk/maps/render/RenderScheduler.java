/*
 * Queues animation actions and drives redraws from its own thread. addAction and addMove also
 * enqueue a refresh token. The RenderLoop thread wakes once per frame interval, collapses all
 * pending tokens into one executor.execute(REFRESH) call, and fires the camera-finish listener 500
 * ms after the last map event. Queued actions advance one step per executeNextAction call, which
 * runs the head action outside the lock. start2 starts the loop, and stop ends it after its
 * current iteration.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 动画调度器.
 *
 */
public class RenderScheduler implements MapEventListener, RefreshListener {

    @Override
    public void refresh(){
        synchronized (renderQueue){
            // Tokens only signal that a redraw is wanted, so many calls between two loop ticks
            // yield a single execute.
            renderQueue.add(AnimationAction.REFRESH);
        }
    }

    /**
     * 动作执行器.
     *
     */
    public interface ActionExecutor {

        /**
         * 执行动作.
         *
         * @param action
         */
        void execute(AnimationAction action);
    }

    /**
     * Pending actions, head first; access is guarded by synchronizing on this list object.
     */
    private ArrayList<AnimationAction> actions = new ArrayList<AnimationAction>();
    private ArrayList<AnimationAction> backActions = new ArrayList<AnimationAction>();

    private int frameRate = 60;

    private ActionExecutor executor;
    private RenderLoop renderThread;
    private LinkedList<Object> renderQueue;
    private Object lock;
    private CameraFinishListener listener;
    /**
     * Set by onEvent and cleared by the loop once it has reported the finish.
     */
    private boolean touchPending;
    private long lastTouchTime;

    public RenderScheduler(ActionExecutor executor) {
        this.executor = executor;
        this.renderQueue = new LinkedList<Object>();
        this.lock = new Object();
        FrameTimer.setInterval(getFrameInterval());
    }

    public void start2() {
        renderThread = new RenderLoop();
        renderThread.start();
    }

    public void stop() {
        if (renderThread != null) {
            renderThread.destroy();
            renderThread = null;
        }
    }


    public long getFrameInterval() {
        // 60 fps gives 16 ms; the clamp keeps the sleep at least 1 ms for rates above 1000.
        long interval = 1000 / frameRate;
        return interval == 0 ? 1 : interval;
    }

    /**
     * 设置相机完成监听器.
     * 
     * @param listener
     */
    public void setListener(CameraFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 添加动作.
     * 
     * @param action
     */
    public void addAction(AnimationAction action) {
        synchronized (actions) {
            // Caps the backlog: past 200 pending actions, all of them are dropped before the new
            // one is added.
            if (actions.size() > 200) {
                actions.clear();
            }
            actions.add(action);
        }
        this.refresh();
    }


    /**
     * 添加移动动作.
     * 
     * @param dx
     * @param dy
     */
    public void addMove(double dx, double dy) {
        synchronized (actions) {
            // Trailing type 3 actions are merged by summing their offsets; for example, a pending
            // (2, 3) followed by addMove(1, 1) leaves one action (3, 4).
            while (!actions.isEmpty() && actions.get(actions.size() - 1).type == 3) {
                AnimationAction prevAction = actions.remove(actions.size() - 1);
                dx += prevAction.values[0];
                dy += prevAction.values[1];
            }
            addAction(new AnimationAction(3, new double[]{dx, dy}));
        }
    }


    /**
     * 删除已完成的动作.
     * 
     */
    public void removeFinishedActions() {
        ArrayList<AnimationAction> finishedActions = new ArrayList<AnimationAction>();
        synchronized (actions) {
            backActions.clear();
            boolean hasContinousAction = false;
            for (AnimationAction action : actions) {
                if (action.keep) {
                    hasContinousAction = true;
                    backActions.add(action);
                }else{
                	finishedActions.add(action);
                }
            }
            actions.clear();
            // Kept actions are copied back into the same list object, so every thread keeps locking
            // one monitor; when nothing is kept, actions stays the now-empty original list.
            if(hasContinousAction){
            	actions.addAll(backActions);
            	backActions.clear();
            }
            if(finishedActions.size() > 0){
            	for(AnimationAction action : finishedActions){
            		// Dropped actions are cancelled while the list lock is still held.
            		action.cancel();
            	}
            }
            finishedActions.clear();
        }
            
    }

    /**
     * 执行下一个动作.
     * 
     * @return 是否还有动作待执行
     */
    public boolean executeNextAction() {
        AnimationAction action = null;
        synchronized (actions) {
            if (actions.isEmpty()) {
                return false;
            }
            // Only the head is read under the lock; it runs outside the lock so a slow action does
            // not block producers.
            action = actions.get(0);
        }
        if (action != null) {
            boolean allowRemove = action.execute(executor);
            if (allowRemove) {// 执行完成，删除
                action.finish();
                synchronized (actions) {
                    // Removes by equality rather than by position, since the list may have been
                    // cleared or pruned while the action ran.
                    actions.remove(action);
                }
            }
        }
        synchronized (actions) {
            // True while actions remain, so a caller can keep stepping until this returns false.
            return !actions.isEmpty();
        }
    }

    private class RenderLoop extends Thread {

        private boolean running;

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        public void destroy() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                synchronized (renderQueue) {
                    if(!renderQueue.isEmpty()){
                        // Runs on the loop thread while holding renderQueue, so callers of refresh
                        // wait for it to finish.
                        executor.execute(AnimationAction.REFRESH);
                        renderQueue.clear();
                    }
                }
                // The listener fires once per burst of events: 500 ms after the last onEvent,
                // after which touchPending stays false until the next event.
                if(touchPending && (System.currentTimeMillis() - lastTouchTime) > 500){
                    touchPending = false;
                    if(listener != null){
                        listener.onFinish();
                    }
                }
                try {
                    Thread.sleep(getFrameInterval());
                } catch (InterruptedException e) {
                }
                // While paused is set, the loop blocks on lock until another thread notifies it.
                if (paused) {
                    synchronized (lock) {
                        try {
                            Logger.log("mapRender before lockwait");
                            lock.wait();
                            Logger.log("mapRender after lockwait");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private boolean paused;


    @Override
    public void onEvent(MapParam param) {
        // Each event restarts the 500 ms quiet period that the loop checks.
        touchPending = true;
        lastTouchTime = System.currentTimeMillis();
    }
}
