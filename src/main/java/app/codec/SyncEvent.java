package app.codec;

import app.barcode.LongUtils;

/**
 * Event with a signaled flag guarded by the monitor of `lock`. Calls return 0 on success and -10
 * before init or after close.
 */
class SyncEvent 
{
  Object lock;
  boolean signaled;
  boolean autoReset;
  boolean initialized;
  
  public SyncEvent()
  {
    signaled=false;
    autoReset=false;
    initialized=false;
    
    // All set, reset and wait calls synchronize and notify on whatever object is in `lock`, so
    // setLock must be called before any thread waits.
    lock=this;
  }

  /**
   * Passing manualReset false makes the event auto-reset: a wait that ends clears the signal.
   */
  public long init(boolean manualReset, boolean initialState)
  {
    signaled=initialState;
    autoReset=!manualReset;
    initialized=true;
    
    return 0;
  }
  
  public long createNamed(String name, boolean manualReset, boolean initialState)
  {
    //the name is not used
    signaled=initialState;
    autoReset=!manualReset;
    initialized=true;
    
    return 0;
  }
  
  /**
   * Returns the event to its uninitialized state so later calls give -10, and points `lock` back
   * at this object.
   */
  public long close()
  {
    signaled=false;
    autoReset=false;
    initialized=false;
    
    lock=this;
    
    return 0;
  }
  
 
  public long resetEvent()
  {
    long ret;
    
    if (initialized==false)
    {
      ret=-10;
    }
    else
    {
      synchronized (lock)
      {
        signaled=false;
        ret=0;
      }
    }
    
    return ret;
  }

  public long setEvent()
  {
    long ret;
    
    if (initialized==false)
    {
      ret=-10;
    }
    else
    {
      synchronized (lock)
      {
        signaled=true;
        // An auto-reset signal is consumed by one waiter, so only one thread is woken; a
        // manual-reset signal stays set, so all are woken.
        if (autoReset==true)
        {
          lock.notify();
        }
        else
        {
          lock.notifyAll();
        }
        ret=0;
      }
    }
    
    return ret; 
  }
  
  
  public void    setLock( Object lock_temp ) {
       lock = lock_temp;
  }
  
  
  /**
   * Returns 0 if signaled, 1 on timeout, -20 for a timeout outside 0..30000, -35 if the wait is
   * interrupted or the monitor is not held, -10 if uninitialized. A timeout of 0 passes the check
   * and blocks until notified.
   */
  public long waitFor(long timeoutMilliseconds)
  {
    long start;
    long stop;
    long ret;
    
    
    if (initialized==false)
    {
      ret=-10;
    }
    else
    {
      ret=0;
    }
    
    if (LongUtils.isNonNegative(ret) && (timeoutMilliseconds < 0 || timeoutMilliseconds > 30000) )
    {
      ret=-20;
    }
    
    if (LongUtils.isNonNegative(ret))
    {
      synchronized (lock)
      {
        while (true)
        {
          // Checked before every wait, so an already-set event returns at once and a wakeup
          // without a signal is not taken as success.
          if (signaled==true)
          {
            ret=0;
            break;
          }
          start=System.currentTimeMillis();
          try
          {
            
            //wait should automatically release lock
            lock.wait(timeoutMilliseconds);
            stop=System.currentTimeMillis();
          }
          catch (InterruptedException ie)
          {
            Diagnostics.trace(4, "Error during wait: " + ie.getMessage());
            ret=-35;
            break;
            
          }
          catch(IllegalMonitorStateException imse)
          {
            Diagnostics.trace(4, "Error during wait: " + imse.getMessage());
            ret=-35;
            break;
          }
          // The remaining time is measured from this wait's start, e.g. timeout 100, start 1000,
          // woken at 1040 gives a next wait of 60.
          long end_time=start + timeoutMilliseconds;
          if ( stop < end_time )
          {
            //recalculate timeout incase of spurious wakeup
            timeoutMilliseconds = end_time - stop;
          }
          else
          {
            // Past the deadline a signal may still have arrived, in which case ret stays 0 from
            // above.
            if (signaled==false)
            {
              ret=1;
            }
            break;
          }
        }
        // Clears the signal only when this wait succeeded; after an error a pending signal stays
        // set and is passed on to another waiter. The nested synchronized in
        // resetEvent re-enters the monitor already held here.
        if (autoReset==true && ret==0)
        {
          resetEvent();
        }
        else if (autoReset==true && signaled==true)
        {
          lock.notify();
        }
      }
    }
      
    return ret;
  }

  /**
   * Runs the checks in order; once one fails, ret stays false and the later checks are skipped.
   */
  static boolean runSelfTest()
  {
    boolean ret;
    SyncEvent testEvent=new SyncEvent();
    
    //run through a batch of tests.
    //calls on an uninitialized event should fail
    ret=Diagnostics.expectResult(testEvent.setEvent(), "Event.Set()", -0xA);
    
    if (ret==true)
    {
  
      ret=Diagnostics.expectResult(testEvent.waitFor(10), "Event.Wait(10)", -0xA);
    }
    
    //create an auto reset event, it should start out unsignaled
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.init(false,false), "Event.Create(false, false)", 0);
    }
    
    //only timeouts of 30000 or shorter should succeed
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(50000), "Event.Wait(50000)", -20);
    }
    
    //wait with timeout on unsignaled event should timeout
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 1);
    }
    
    //set the event, it should be signaled
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.setEvent(), "Event.Set()", 0);
    }
    
    //wait on negative timeouts should fail right away
    //since state doesn't change.
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(-1), "Event.Wait((long)-1)", -20);
    }
    
    //a wait on the signaled event should succeed once
    //and reset it
    if (ret==true)
    {
      // The first wait consumes the auto-reset signal, so the second one times out.
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 0);
    }
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 1);
    }
    
    //set event while in signaled state should keep it in signaled state
    if (ret==true)
    {
      // Setting an already-signaled event does not queue a second signal; one wait still consumes
      // it.
      ret=Diagnostics.expectResult(testEvent.setEvent(), "Event.Set()", 0);
    }
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.setEvent(), "Event.Set()", 0);
    }

    //a wait on the signaled event should succeed once
    //and reset it
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 0);
    }
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 1);
    }
    
    //reset event should put it in unsignaled state
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.resetEvent(), "Event.Reset()", 0);
    }
    //waits on the unsignaled event should timeout and
    //it should stay unsignaled
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 1);
    }

    //set event while unsignaled should signal it    
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.setEvent(), "Event.Set()", 0);
    }
    
    //reset event after a set should unsignal it
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.resetEvent(), "Event.Reset()", 0);
    }
    
    //unsignaled event waits should timeout and continue
    //to be unsignaled
    if (ret==true)
    {
      ret=Diagnostics.expectResult(testEvent.waitFor(100),"Event.Wait(100)", 1);
    }


    return ret;
  }

}
