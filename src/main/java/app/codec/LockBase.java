/*
 * Abstract base for handlers that keep a name, an owner session, an index, a mode and a timeout,
 * plus a MutexGuard. init stores the key and timeout and creates the guard. On failure it calls
 * reset, which restores the default timeout, clears the key and releases the guard. Subclasses
 * supply handle and process. getSession and forward go through the parent PollList and give null
 * or do nothing until setParent has been called.
 */
package app.codec;

import app.barcode.Flags;
import app.barcode.LongUtils;
import app.barcode.Session;

// Base lock with index, mode, and timeout.
abstract class LockBase
{
  protected Session owner;
  protected String text;
  protected int index=0;
  protected String key=null;
  protected PollList parent = null;
  protected int mode=0;
  protected long timeoutMs = Flags.DEFAULT_FLAGS;
  protected MutexGuard lock=new MutexGuard();


  public LockBase()
  {
    
  }


  public PollList getParent()
  {
    return parent;
  }


  public long getTimeout()
  {
    return timeoutMs;
  }


  public String getName()
  {
    return key;
  }


  /**
   * Copies text, not the key returned by getName, into value; a null value gives -18.
   */
  public long copyNameTo(StringValue value)
  {
    
    long ret;
    if (value==null)
    {
      ret=-18;
    }
    else
    {
      ret=0;
    }
    if(LongUtils.isNonNegative(ret))
    {
      value.setValue( text );
    }
    return ret;
  }


  public String getText()
  {
    return text;
  }


  public int getIndex()
  {
    return index;
  }


  public int getMode()
  {
    return mode;
  }


  /**
   * A null key gives -18 and, like a failed guard creation, triggers reset.
   */
  public long init(String key, long timeout_)
  {
    long ret;
    if (key==null)
    {
      ret=-18;
    }
    else
    {
      ret=0;
    }
    if(LongUtils.isNonNegative(ret))
    {
      timeoutMs=timeout_;
      this.key=key;
      ret=Diagnostics.checkResult(lock.create(), "m_Lock.Initialize()");
      
    }
    
    if (LongUtils.isNonNegative(ret)==false)
    {
      reset();
    }
    return ret;
  }


  public abstract long handle(Message2 in, int len, Flag flag_in_out,
      Message2[] out);


  public long lock() 
  {
      long ret=Diagnostics.checkResult(lock.tryLock(), "m_Lock.Lock()");
    
    return ret;
  }


  public abstract long process(Message2 in, int len, Flag flag_in_out,
      Message2[] out);


  public boolean isEnabled()
  {
    return true;
  }


  /**
   * Both adjust index by one through setIndex, so an override of setIndex sees each change; they
   * always return 0.
   */
  public long increment()
  {
    setIndex(getIndex() + 1);
    return 0;
  }
  
  public long decrement()
  {
    setIndex(getIndex() - 1);
    return 0;
  }
  
  
  public void setParent(PollList parent_temp)
  {
    parent = parent_temp;
  }


  public void setIndex(int index_temp)
  {
    index = index_temp;
  }


  public void setMode(int mode2)
  {
    this.mode=mode2;
  }


  public long reset()
  {
    timeoutMs=Flags.DEFAULT_FLAGS;
    key=null;
    lock.release();
    return 0;
  }


  public long unlock() 
  {
      long ret=Diagnostics.checkResult(lock.checkOwner(), "m_Lock.Unlock()");
    
    return ret;
  }


  public Message2 getSession()
  {
    Message2 ret;
    if( parent!=null )
    {
      ret= parent.getMessage();
    }
    else
    {
      ret=null;
    }
    return ret;
  }
  
  public Session getOwner()
  {
    return owner;
  }
  
  public void setOwner( Session obj )
  {
    this.owner=obj;
  }

  public void forward(Message2 in)
  {
    if( this.parent!=null )
    {
      parent.forward(in);
    }
  }
}
