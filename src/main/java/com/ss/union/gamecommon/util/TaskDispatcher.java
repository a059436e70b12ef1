/*
 * Four daemon threads block on one shared priority queue; each takes the next task, runs it and
 * then calls finish. Task order comes from PriorityTask's own comparison.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs queued PriorityTasks on a few worker threads, higher priority first, in order within a priority.
 */
public class TaskDispatcher {

    private static final int WORKERS = 4;
    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();

    /**
     * Each call starts four more workers; tasks enqueued before start wait in the queue.
     */
    public void start() {
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            PriorityTask task = queue.take();
                            task.run();
                            task.finish();
                        } catch (InterruptedException e) {
                            // Interrupting a worker while it waits in take ends that worker.
                            return;
                        } catch (Throwable t) {
                            Logger.e("TaskDispatcher", "task failed: " + t);
                        }
                    }
                }
            }, "TaskDispatcher-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void enqueue(PriorityTask task) {
        queue.add(task);
    }
}
