package app.codec;

import app.barcode.LongUtils;
import java.util.Random;

class GuidUtil
{
  /**
   * Added to the seed so two calls in the same millisecond get different seeds.
   */
  static int guidCounter=0;

  public static long copyString(String[] dest, String src)
  {
    long ret;
    if (dest == null || src == null)
    {
      ret=-0x12;
    }
    else
    {
      ret=0;
    }
    
    if (ret == 0)
    {
      dest[0] = src;
    }
    
    return ret;
  }


  public static long newGuid(String[] guid)
  {
    long ret;
    if (guid==null)
    {
      ret=-0x12;
    }
    else
    {
      ret=0;
    }
    //activeX guids look like: {9C329EAF-36F7-40ef-ADD1-79CDFF3D8DC5}
    if (LongUtils.isNonNegative(ret))
    {
      long now = System.currentTimeMillis();
      
      //use current time and a running counter to seed the generator
      //to reduce dupchance within a running system
      Random rnd = new Random(now + guidCounter + 722989291);
      String t1="";
      String t2="";
      String t3="";
      String t4="";
      
      //each part is 8 hex digits from one random int
      t1=GuidUtil.padHex(Integer.toHexString(rnd.nextInt()));
      t2=GuidUtil.padHex(Integer.toHexString(rnd.nextInt()));
      t3=GuidUtil.padHex(Integer.toHexString(rnd.nextInt()));
      t4=GuidUtil.padHex(Integer.toHexString(rnd.nextInt()));
      
      //build our guid
      StringBuilder sb = new StringBuilder();
      // Produces 36 characters in 8-4-4-4-12 groups without braces. The fourth group and the start
      // of the fifth both come from the last four digits of t2.
      sb.append(t1).append("-").append(t2.substring(0,4))
      .append("-").append(t2.substring(4,8))
      .append("-").append(t3.substring(0,4))
      .append("-").append(t2.substring(4,8)).append(t4);
      
      guid[0] = new String(sb.toString());
      
      guidCounter++;
      
      Diagnostics.trace(1, "NEW GUID:" + guid[0]);
    }
    return ret;
  }

  // Left-pad with zeros to 8 hex digits, or keep only the first 8
  private static String padHex(String t1)
  {
    String ret;
    if (t1.length() < 8)
    {
      ret="00000000".substring( 0, 8-t1.length())+t1;
    }
    else
    {
      ret=t1.substring(0,8);
    }
    return ret;
  }


  /**
   * The two calls can share a millisecond; the counter is what makes their seeds differ.
   */
  static boolean selfTest()
  {
    boolean ret;
    String[] guid1 = new String[1], guid2 = new String[1];

    //generate two guids. They better not be the same!
    ret=(newGuid(guid1)==0);
    if( ret==true )
    {
      ret=(newGuid(guid2)==0);
    }
    
    if( ret==true && guid1[0].equals(guid2[0]) ==true )
    {
      ret=false;
    }
    
    if (ret)
    {
      Diagnostics.trace(1, "SktGuid Test pass");
    }
    
    return ret;
  }
}
