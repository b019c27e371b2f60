/*
 * Coordinates two auto-reset SyncEvents as a flip-flop pair so that a releasing side and a waiting
 * side take turns. createEvents must succeed first; until then release and waitForEvent return
 * -0x13. Each caller keeps an EventState naming the event it uses next. release clears the other
 * event, signals the current one and moves the state to the other, while waitForEvent waits on the
 * current one and advances only when it was signaled. retrieveEvent supplies the event for a state
 * that holds neither.
 */
package app.codec;

import app.barcode.LongUtils;

class EventPair
{
  private boolean m_bInitialized;
  private SyncEvent m_FlipEvent;
  private SyncEvent m_FlopEvent;


  public EventPair()
  {
    m_bInitialized = false;
    m_FlipEvent = new SyncEvent();
    m_FlopEvent = new SyncEvent();
  }


  /**
   * Both events are built auto-reset and unsignaled, named by appending 1 and 2 to the given name;
   * an empty or null name yields -0x12 and leaves the pair uninitialized.
   */
  public long createEvents(String pszEventName)
  {
    long ret;
    if (pszEventName == null || pszEventName.length() == 0)
    {
      ret = -0x12;
    }
    else
    {
      ret = 0;
    }

    StringBuffer eventName=new StringBuffer(String.valueOf(pszEventName));
    eventName.append("1");
    
    if (LongUtils.isNonNegative(ret))
    {
      ret = Diagnostics.checkResult(m_FlipEvent.createNamed(eventName.toString(), false, false),
          "m_FlipEvent.CreateNamedEvent(pszEventName,false,false)");
    }

    if (LongUtils.isNonNegative(ret))
    {
      eventName=new StringBuffer(pszEventName);
      eventName.append("2");
    }
    
    if (LongUtils.isNonNegative(ret))
    {
      ret = Diagnostics.checkResult(m_FlopEvent.createNamed(eventName.toString(), false, false),
          "m_FlopEvent.CreateNamedEvent(pszEventName,false,false)");
    }

    m_bInitialized = LongUtils.isNonNegative(ret);

    return ret;
  }


  /**
   * For a state that holds neither event, polls the flip event for 1 ms. A signal (0, which the
   * auto-reset wait also clears) selects flop, and a timeout (1) selects flip. The timeout code 1
   * is returned and is non-negative, so callers go on.
   */
  protected long retrieveEvent(EventState pState, SyncEvent[] pEvent)
  {
    long ret;
    pEvent[0] = pState.m_Event;

    if (pState.m_Event == m_FlipEvent || pState.m_Event == m_FlopEvent)
    {
      pEvent[0] = pState.m_Event;
      ret = 0;
    }
    else
    {
      // No event stored yet: pick one by polling the flip event
      ret = m_FlipEvent.waitFor(1);
      if (LongUtils.isNonNegative(ret))
      {
        if (ret != 1)
        {
          pEvent[0] = m_FlopEvent;
        }
        else
        {
          pEvent[0] = m_FlipEvent;
        }
      }
    }

    return ret;
  }


  public long release(EventState pState)
  {
    SyncEvent pEvent[] = new SyncEvent[1];
    SyncEvent pAlt;
    long ret;
    if (!m_bInitialized)
    {
      ret = -0x13;
    }
    else if (pState == null)
    {
      ret = -0x12;
    }
    else
    {
      ret = 0;
    }

    if (LongUtils.isNonNegative(ret))
    {
      ret = Diagnostics.checkResult(retrieveEvent(pState, pEvent), "RetrieveEventFromState(pState,pEvent)");
    }

    if (LongUtils.isNonNegative(ret))
    {
      // Get the other event
      pAlt = (pEvent[0] == m_FlipEvent) ? m_FlopEvent : m_FlipEvent;

      // Reset the alternate event so that a wait on it blocks
      pAlt.resetEvent();

      // Signal the current event
      pEvent[0].setEvent();

      // Store the alternate event in the state
      pState.m_Event = pAlt;
    }
    return ret;
  }


  public long waitForEvent(EventState pState, long ulTimeoutMilliseconds)
  {
    SyncEvent pEvent[] = new SyncEvent[1];
    long ret;
    if (!m_bInitialized)
    {
      ret = -0x13;
    }
    else if (pState == null)
    {
      ret = -0x12;
    }
    else
    {
      ret = 0;
    }

    if (LongUtils.isNonNegative(ret))
    {
      ret = Diagnostics.checkResult(retrieveEvent(pState, pEvent), "RetrieveEventFromState(state,pEvent)");
    }

    if (LongUtils.isNonNegative(ret))
    {
      ret = Diagnostics.checkResult(pEvent[0].waitFor(ulTimeoutMilliseconds),
          "pEvent[0].Wait(ulTimeoutMilliseconds)");
    }

    // 0 means signaled; on a timeout (1) the state keeps the same event, so the next call waits on
    // it again.
    if (LongUtils.isNonNegative(ret) && ret != 1)
    {
      // The event was signaled, move on to the other event
      pEvent[0] = (pEvent[0] == m_FlipEvent) ? m_FlopEvent : m_FlipEvent;
    }

    if (LongUtils.isNonNegative(ret))
    {
      pState.m_Event = pEvent[0];
    }

    return ret;
  }

  static class EventState
  {
    private SyncEvent m_Event;
  }
}
