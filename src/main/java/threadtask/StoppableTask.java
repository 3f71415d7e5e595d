/*
 * Contract the watchdog uses to check whether a task has finished and, if not, to stop it.
 */
package threadtask;

public interface StoppableTask {
    boolean isDone();

    void stop();
}
