/*
 * Implements a reentrant lock on the object's monitor. waitLock takes the lock or re-enters it,
 * counting the nesting depth, while other threads wait until unlock brings the count to zero and
 * signals. initialize must succeed before waitLock works. reset clears the initialized flag, so
 * waitLock then fails with -19 and initialize can run again.
 */
package app.codec;

import common.StatusCheck;

class RecursiveMutex {

    /**
     * Set by unlock when the lock is freed; a waiting thread takes the lock only if it finds this
     * set after waking.
     */
    boolean m_bSignaled;
    boolean m_bInitialized;
    /**
     * Thread holding the lock, or null once the count falls back to zero.
     */
    Thread m_pOwner;
    /**
     * Nesting depth of the owner's locks; 0 means free.
     */
    int m_Recursion;

    public RecursiveMutex() {
        m_bSignaled = false;
        m_bInitialized = false;
        m_pOwner = null;
        m_Recursion = 0;
    }

    public long initialize(boolean bInitialState) {

        // A second initialize without reset returns -25 and changes nothing.
        long status = -25L;

        if (m_bInitialized == false) {
            m_bSignaled = bInitialState;
            m_bInitialized = true;
            status = 0L;
        }

        return status;
    }

    public long reset() {

        long status = 0L;

        if (m_bInitialized) {
            m_bSignaled = false;
            m_bInitialized = false;
        }

        return status;
    }

    public synchronized long unlock() {

        long status = 0L;

        if (m_pOwner == null) {
            status = -17L;
        } else {
            // A thread that is not the owner gets 0 and changes nothing; an owner whose count is
            // already 0 gets 2.
            if (m_pOwner == Thread.currentThread()) {

                if (m_Recursion > 0) {
                    m_Recursion--;
                    // Only the outermost unlock frees the lock and wakes one waiter, so two
                    // waitLock calls need two unlocks.
                    if (m_Recursion == 0) {
                        m_pOwner = null;
                        signal();
                    }
                } else {
                    status = 2L;
                }
            }
        }

        return status;
    }

    protected synchronized void clearSignal() {
        m_bSignaled = false;
    }

    protected synchronized void signal() {
        m_bSignaled = true;
        notify();
    }

    protected long waitLock(long timeout) {
        long status = m_bInitialized ? 0L : -19L;

        if (StatusCheck.isSuccess(status)) {
            synchronized (this) {
                boolean waitWithTimeout = false;
                // A free lock is taken at once, and any signal left over from an earlier unlock is
                // cleared.
                if (m_Recursion == 0) {
                    m_pOwner = Thread.currentThread();
                    m_Recursion++;
                    clearSignal();
                } else {
                    if (m_pOwner != Thread.currentThread()) {
                        waitWithTimeout = true;
                    } else {
                        m_Recursion++;
                    }
                }

                // wait for the owner to signal, shortening the timeout on each wake-up
                while (waitWithTimeout == true) {
                    try {
                        long waitTimeStart = System.currentTimeMillis();
                        wait(timeout);
                        long currentTime = System.currentTimeMillis();
                        // The deadline stays fixed across wake-ups: with a timeout of 2000 and a
                        // spurious wake after 500 ms, the next wait gets 1500.
                        long milis = waitTimeStart + timeout;
                        // The signal is checked before the deadline, so a release at the deadline
                        // still hands over the lock. A timeout of 0 waits until notified.
                        if (m_bSignaled == true) {
                            m_pOwner = Thread.currentThread();
                            m_Recursion = 1;
                            clearSignal();
                            break;
                        } else {
                            if (timeout != 0 && currentTime >= milis) {
                                // Status 1 reports a timeout, and the caller does not own the
                                // lock.
                                status = 1L;
                                break;
                            } else {
                                if (timeout != 0) {
                                    timeout = milis - currentTime;
                                }
                                continue;
                            }
                        }
                    } catch (InterruptedException e) {
                        // Interruption ends the wait with -35 and does not take the lock.
                        status = -35L;
                        break;
                    } catch (IllegalMonitorStateException e) {
                        status = -35L;
                        break;
                    }
                }
            }
        }
        return status;

    }

}
