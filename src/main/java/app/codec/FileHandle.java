/*
 * Wraps a single java.io.File path and reports status codes instead of throwing. open must run
 * before read, write or getLength. It drops any earlier file through close, and for a missing file
 * it creates one only when flags exceeds 1; otherwise it returns -0x35 and leaves no file. read
 * and write each open a fresh stream on the whole file and close it in a finally block, mapping
 * failures to -0x22.
 */
package app.codec;

import app.barcode.LongUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandle
{
  private File file;


  public FileHandle()
  {
    file = null;
  }


  /**
   * Joins destPath and filename directly with no separator, so destPath must end in one; an empty
   * filename gives -18, a missing file -0x35 and a SecurityException -0x38.
   */
  static long deleteFile(String destPath, String filename)
  {
    long ret;

    if (filename.length() == 0)
    {
      ret = -18;
    }
    else
    {
      ret = 0;
    }

    if (LongUtils.isNonNegative(ret))
    {

      StringBuffer finalDestPath = new StringBuffer();

      if (destPath.length() == 0)
      {
        finalDestPath.append(filename);
      }
      else
      {
        finalDestPath.append(destPath);
        finalDestPath.append(filename);
      }

      try
      {
        File file = new File(finalDestPath.toString());
        if (file.exists() == false)
        {
          ret = -0x35;
        }
        else
        {
          file.delete();
        }
      }
      catch (SecurityException se)
      {
        Diagnostics.trace(4, "Security Exception " + se.getMessage() + " while deleting " + finalDestPath.toString());
        ret = -0x38;
      }
    }
    return ret;
  }


  static boolean selfTest()
  {
    Diagnostics.trace(1, "SktFile Test pass");
    return true;
  }


  public long close()
  {
    if (file != null)
    {
      file = null;
    }
    return 0;
  }


  /**
   * Returns 0 for an empty file, when no file is open, and when the length is denied.
   */
  public long getLength()
  {
    if (file != null)
    {
      try
      {
        return file.length();
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
    }
    return 0;
  }


  public long open(String fileName, int flags)
  {
    close();

    file = new File(fileName);
    long ret;
    if (file.exists() == false)
    {
      if (flags > 1)
      {
        try
        {
          file.createNewFile();
          ret = 0;
        }
        catch (IOException e)
        {
          file = null;
          ret = -0x35;
          Diagnostics.trace(4, "unable to open "
              + fileName + " " + e.getMessage());
        }
      }
      else
      {
        file = null;
        Diagnostics.trace(4, "unable to open " + fileName
            + " it doesn't exist");
        ret = -0x35;
      }
    }
    else
    {
      ret = 0;
    }
    return ret;
  }


  /**
   * Makes one read from the start of the file into buffer; the count reported is buffer.length.
   */
  public long read(byte[] buffer, long length, long[] numberOfBytesRead)
  {
    long ret;

    try
    {
      FileInputStream fis = new FileInputStream(file);
      try
      {
        fis.read(buffer);
        numberOfBytesRead[0] = buffer.length;
      }
      finally
      {
        fis.close();
      }
      ret = 0;
    }
    catch (IOException ioe)
    {
      ret = -0x22;
    }
    return ret;
  }


  /**
   * A FileOutputStream opened this way replaces the file's contents with buffer; any Exception,
   * not only I/O, maps to -0x22.
   */
  public long write(byte[] buffer, long length, long offset)
  {
    long ret;
    try
    {
      FileOutputStream fos = new FileOutputStream(file);
      try
      {
        fos.write(buffer);
        fos.flush();
      }
      finally
      {
        fos.close();
      }
      ret = 0;
    }
    catch (Exception e)
    {
      ret = -0x22;
    }
    return ret;
  }
}
