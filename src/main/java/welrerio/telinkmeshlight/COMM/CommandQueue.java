package welrerio.telinkmeshlight.COMM;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;

/**
 * Hands queued command packages to {@link #handleCommand} one at a time at a fixed interval.
 */
public abstract class CommandQueue {
    private ConcurrentLinkedQueue<CommandPackage> queue;
    private Timer timer = null;

    private void processNext() {
        if (queue == null)
            return;

        if (!queue.isEmpty()) {
            CommandPackage commandPackage;
            commandPackage = queue.poll();
            try {
                handleCommand(commandPackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a command package taken from the queue.
     */
    public abstract void handleCommand(CommandPackage pkg);

    /**
     * Enqueue the command package to the queue.
     */
    public void enqueue(CommandPackage pkg) {
        if (queue == null)
            return;

        // Drop the oldest pending package before adding the new one
        if (!queue.isEmpty()) {
            queue.poll();
        }
        queue.offer(pkg);
    }

    /**
     * Start the command queue. This method requires an interval value in millisecond to execute each command in interval.
     */
    public void start(int intervalMs) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        if (queue != null) {
            queue.clear();
        }

        queue = new ConcurrentLinkedQueue<CommandPackage>();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                processNext();
            }
        }, 0, intervalMs);
    }

    /**
     * Stop the command queue.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }
}
