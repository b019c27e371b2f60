/*
 * Plain holder of nine package-visible int header fields.
 */
package app.codec;

public final class PacketHeader 
{
  int size;
  int type;
  int count;
  int code;
  int flags;
  int index;
  int status;
  int length;
  int mode;
}
