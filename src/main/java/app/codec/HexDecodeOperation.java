/*
 * Decodes the text of its single child operation from pairs of hexadecimal digits into characters
 * and writes the result into the caller's result slot. isComplete holds execution back until the
 * child is attached and done. run then executes the child, decodes its text and returns a long
 * status where negative means failure, and each later step is skipped once the status goes
 * negative.
 */
package app.codec;

import app.barcode.LongUtils;

class HexDecodeOperation extends Operation {
    public HexDecodeOperation(OperationContext context) {
        super(context);
    }

    @Override
    public boolean isComplete() {
        // With exactly one argument attached, the result is the child's isDone; if the head
        // position is not valid, the loop never runs and the method still returns true.
        boolean resolution = false;

        if (properties.getCount() == getArity()) {
            AttributeList.OperationOption position = properties.getHead();

            resolution = true;
            while (position.isValid()) {
                if (!((Operation) position.getOperation()).isDone()) {
                    resolution = false;
                    break;
                }
                // Arity is 1, so the head is the only attached argument.
                break;
            }
        }

        return resolution;
    }
    @Override
    public long run(Result[] result) {
        Result[] results = new Result[1];
        AttributeList.OperationOption position = properties.getHead();
        Operation operation = null;

        if (position.isValid()) {
            operation = (Operation) position.getOperation();
        }

        long status = 0L;

        if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(operation.run(results), "operation.run(ResultParam1)");
        }
        if (LongUtils.isNonNegative(status)) {
            // Empty child text gives status -43 instead of an empty result.
            if (results[0].getText().length() > 0) {
                char[] hexedString = results[0].getText().toCharArray();

                int hexLength = results[0].getText().length();
                int hexIndex = 0;
                StringBuffer decoded = new StringBuffer();
                char c = '\0';
                int count = 0;

                // Two hex digits make one character; a non-hex character restarts the pair
                while (hexIndex < hexLength) {
                    // Each digit shifts the accumulator four bits left before its value is added,
                    // so "4a" gives 4, then 4*16+10 = 74, the character 'J'.
                    c <<= 4;
                    count++;

                    char hexChar = hexedString[hexIndex];

                    if (hexChar >= 'a' && hexChar <= 'f') {
                        c += hexChar - 'a' + 10;
                    }
                    else if (hexChar >= 'A' && hexChar <= 'F') {
                        c += hexChar - 'A' + 10;
                    }
                    else if (hexChar >= '0' && hexChar <= '9') {
                        c += hexChar - '0';
                    }
                    else {
                        // Only the digit count restarts; c keeps its shifted bits and carries them
                        // into the following digits.
                        count = 0;
                    }
                    if (count == 2) {
                        decoded.append(c);
                        c = '\0';
                        count = 0;
                    }
                    hexIndex++;
                }
                // A lone trailing digit is still emitted: "abc" yields 0xAB and then the character
                // with code 12. A lone trailing "0" leaves c at zero and is dropped, while a full
                // "00" pair is appended above.
                if (c > '\0') {
                    decoded.append(c);
                }
                if (LongUtils.isNonNegative(status) && result == null) {
                    status = -18L;
                }
                if (LongUtils.isNonNegative(status)) {
                    result[0] = new Result();
                    status = Diagnostics.check(result[0].write(decoded.toString()),
                            "result[0].WriteResult(stringResult.toString())");
                }
            }
            else {
                status = -43L;
            }
        }

        return status;
    }

    @Override
    public long getArity() {
        return 1L;
    }

    @Override
    public int getType() {
        return 1;
    }
}
