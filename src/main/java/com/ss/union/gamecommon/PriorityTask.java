/*
 * Base for units of work queued on one shared TaskDispatcher and ordered by priority, then by
 * arrival. enqueue() stamps each task once with a global sequence number and starts the dispatcher
 * on the first enqueue across all tasks. compareTo puts higher Priority first and, within the same
 * priority, the lower sequence number first. run, isLongRunning and isRetryable have do-nothing or
 * false defaults that subclasses can override.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.TaskDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PriorityTask implements Comparable, Runnable {

    /**
     * Shared by all tasks; it gives each enqueued task a strictly increasing seqNo starting at 1.
     */
    private static AtomicInteger sequence = new AtomicInteger();
    private static AtomicBoolean dispatcherStarted = new AtomicBoolean(false);
    private static TaskDispatcher dispatcher = new TaskDispatcher();

    public static enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;
    }

    private final Priority priority;
    private final String name;
    private int seqNo;
    private final AtomicBoolean enqueued = new AtomicBoolean(false);

    private final AtomicBoolean finished = new AtomicBoolean(false);

    protected PriorityTask(String name, Priority priority) {
        this.priority = priority;
        this.name = StringUtils.isEmpty(name) ?
                this.getClass().getSimpleName() : name;
    }

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    public void finish()
    {
        // One-way flag: once true, it stays true.
        finished.compareAndSet(false, true);
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    public String getName()
    {
        return name;
    }

    public final void enqueue()
    {
        // Only the first call on a task takes effect, so a task is numbered and handed to the
        // dispatcher at most once.
        if(enqueued.compareAndSet(false, true))
        {
            seqNo = sequence.incrementAndGet();
            if(dispatcherStarted.compareAndSet(false, true))
            {
                dispatcher.start();
            }
            dispatcher.enqueue(this);
        }

    }

    public boolean isLongRunning()
    {
        return false;
    }

    private Priority getPriority() {
        return priority;
    }

    // 优先级高的排在前面，同优先级按入队顺序排列
    public int comparePriority(PriorityTask another)
    {
        Priority priority1 = getPriority();
        Priority priority2 = another.getPriority();
        // A null priority counts as NORMAL.
        if(priority1 == null)
        {
            priority1 = Priority.NORMAL;
        }
        if(priority2 == null)
        {
            priority2 = Priority.NORMAL;
        }
        // Example: HIGH (ordinal 2) against LOW (0) gives 0 - 2 = -2, so the HIGH task sorts
        // first. Two NORMAL tasks with seqNo 3 and 5 give -2, so the earlier one comes first.
        return priority1 == priority2 ? seqNo - another.seqNo : priority2.ordinal() - priority1.ordinal();
    }

    public boolean isRetryable()
    {
        return false;
    }

    @Override
    public void run()
    {
    }

    @Override
    public int compareTo(Object o)
    {
        return comparePriority((PriorityTask)o);
    }
}
