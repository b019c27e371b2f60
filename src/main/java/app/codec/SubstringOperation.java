/*
 * Writes into the caller's result slot a prefix of the context's decoded data, not of any
 * argument, ending at its last character from space to 127; isComplete only compares the attached
 * count with getArity.
 */
package app.codec;

import app.barcode.LongUtils;

class SubstringOperation extends Operation {
    public SubstringOperation(OperationContext context) {
        super(context);
    }

    @Override
    public boolean isComplete() {
        return properties.getCount() == getArity();
    }
    @Override
    public long run(Result[] result) {
        char[] buffer = context.getDecodedData().toCharArray();
        int index = buffer.length;

        // Find the last printable character
        while (index > 0) {
            index = index - 1;
            if (buffer[index] >= ' ' && buffer[index] <= 127) {
                break;
            }
        }

        long status = 0L;

        if (LongUtils.isNonNegative(status) && result == null) {
            status = -18L;
        }
        if (LongUtils.isNonNegative(status)) {
            result[0] = new Result();
            // "AB\r\n" stops at index 1 and writes "AB". With no printable character, index ends
            // at 0 and the first character is kept anyway; empty data yields an empty string
            // through Math.min.
            status = Diagnostics.check(result[0].write(context.getDecodedData().substring(0, Math.min(index + 1, buffer.length))),
                    "result[0].WriteResult(_dataEditing.getOriginalDecodedData().substring(0,index))");
        }

        return status;
    }

    @Override
    public int getType() {
        return 1;
    }
}
