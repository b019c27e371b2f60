/*
 * Package-visible record of an offset, a limit, flags and a StringValue label.
 */
package app.codec;

public final class SlotInfo 
{
  int offset;
  int limit;
  int flags;
  StringValue label;
}
