package app.codec;

import common.StatusCheck;

/**
 * Owns at most one RecursiveMutex. A null m_Mutex means none was created or it was released.
 */
class MutexGuard {
    private RecursiveMutex m_Mutex;

    public MutexGuard()
    {
        m_Mutex = null;
    }

    /**
     * Runs the whole lifecycle on one thread. Each step relies on the state the previous one left,
     * and the first unexpected status makes the rest return false.
     */
    static boolean selfTest()
    {
        boolean status = true;

        // init MutexGuard
        MutexGuard junk = new MutexGuard();

        // TryLock fails while m_Mutex is null
        if (status)
            status = junk.tryLock() == -19L;

        // CheckOwner succeeds while m_Mutex is null
        if (status)
            status = junk.checkOwner() == 0L;

        // Create the mutex
        if (status)
            status = junk.create() == 0L;

        // CheckOwner reports that nobody holds it
        if (status)
            status = junk.checkOwner() == -5L;
        // A second check still gives -5, because unlocking an unowned mutex changes nothing.
        if (status)
            status = junk.checkOwner() == -5L;

        // TryLock actually locks
        if (status)
            status = junk.tryLock() == 0L;
        // CheckOwner hands the lock back
        if (status) {
            status = junk.checkOwner() == 0L;
        }

        // TryLock nests
        if (status)
            status = junk.tryLock() == 0L;
        // TryLock nests
        if (status)
            status = junk.tryLock() == 0L;

        // CheckOwner hands back one nesting level
        if (status)
            status = junk.checkOwner() == 0L;
        // CheckOwner hands back the last nesting level
        if (status)
            status = junk.checkOwner() == 0L;

        // Release drops the mutex
        if (status)
            status = junk.release() == 0L;
        // Releasing again is harmless
        if (status)
            status = junk.release() == 0L;
        // TryLock fails again once m_Mutex is null
        if (status)
            status = junk.tryLock() == -19L;
        // CheckOwner succeeds while m_Mutex is null
        if (status)
            status = junk.checkOwner() == 0L;

        return status;
    }

    // Operations
    public long release()
    {
        // Always returns 0, even when no mutex exists, so release may be called repeatedly.
        if (m_Mutex != null) {
            m_Mutex.reset();
        }
        m_Mutex = null;

        return 0L;
    }

    /**
     * Replaces any existing mutex without resetting it. Returns the status of initializing the new
     * one unsignaled.
     */
    public long create()
    {
        // assume success from here
        long status = 0L;

        // create the mutex handle
        m_Mutex = new RecursiveMutex();

        // Initialize it
        if (StatusCheck.isSuccess(status)) {
            status = Diagnostics.check(m_Mutex.initialize(false) , "m_Mutex.Create(false)");
        }

        return status;
    }

    public long tryLock()
    {
        // assume success from here
        long status = 0L;

        // check for invalid handle
        if (m_Mutex == null)
            status = -19L;

        // wait up to 2000 ms for the lock
        if (StatusCheck.isSuccess(status)) {
            status = Diagnostics.check(m_Mutex.waitLock(2000L) , "m_Mutex.waitForSingleObject(kSktTryLockTimeout)"); }

        return status;
    }

    /**
     * This unlocks one nesting level held by the calling thread. Any unlock failure, such as no
     * owner, becomes -5. With no mutex the result is 0.
     */
    public long checkOwner()
    {
        // a mutex that cannot be unlocked by this thread is reported as -5
        if (m_Mutex != null && !StatusCheck.isSuccess(m_Mutex.unlock()))
            return -5L;

        return 0L;
    }
}
