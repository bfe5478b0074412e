package com.duanqu.qupai.utils;

/**
 * Waiting and joining without checked interruptions: an interrupt ends the wait and is kept as the
 * thread's interrupted flag.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * The caller must hold the monitor of lock.
     */
    public static void wait(Object lock) {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void join(Thread thread) {
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
