/*
 * A literal that parses a leading integer from the lexer's input when it is built, and on run
 * writes the literal text plus that number into the caller's result slot.
 */
package app.codec;

class IntegerOperation extends LiteralOperation {
    private Integer number = null;

    public IntegerOperation(OperationContext context, Lexer lexer) {
        super(context, lexer);

        StringBuffer buffer = new StringBuffer();
        char[] input = lexer.getInput();

        int position = 0;

        // Takes digits and minus signs from the start until the first other character; an empty
        // run or one like "--" or "1-2" makes Integer.valueOf throw NumberFormatException.
        while (position < lexer.getLength()) {
            char ch = input[position];

            if ((ch >= '0' && ch <= '9') || ch == '-') {
                position++;
            }
            else {
                break;
            }
            buffer.append(ch);
        }
        number = Integer.valueOf(buffer.toString());
    }

    @Override
    public long run(Result[] result) {
        long status;

        if (result == null) {
            status = -18L;
        }
        else {
            result[0] = new Result();
            status = Diagnostics.check(result[0].write(text), "result[0].WriteResult(_string)");
            result[0].setNumber(number);
        }

        return status;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public int getType() {
        return 3;
    }
}
