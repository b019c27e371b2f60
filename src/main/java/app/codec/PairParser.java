/*
 * Reads one name="value" pair from a shared character buffer and keeps the name and value it
 * finds. parse moves through the ParseContext, updating its position, line and lineStart, and
 * stores the text through setName and setValue. encodedLength and the getters then report what was
 * stored. parse starts at status 0 and sets -18 or -52 on the failures it detects.
 */
package app.codec;

import status.StatusCheck;

class PairParser {

    /**
     * Both fields start empty, so the getters and encodedLength work before any parse, and a parse
     * that fails keeps the earlier values.
     */
    private String name = "";
    private String value = "";

    protected PairParser() {

    }

    /**
     * The result is the name and value lengths plus 3, as many characters as the = and two quotes
     * of name="value" add; for name id and value 7 it is 2 + 1 + 3 = 6.
     */
    protected long encodedLength() {
        long length = 0;
        length += getName().length();
        length += getValue().length();

        return length + 3;
    }

    protected String getName() {
        return this.name;
    }

    protected String getValue() {
        return this.value;
    }

    /**
     * Reads one name="value" pair starting at the context position.
     * States: 0 before name, 1 in name, 2 after name, 3 value quote opened, 4 in value.
     */
    protected long parse(ParseContext context) {
        long lResult = 0;

        if (context == null) {
            lResult = -18;
        }

        if (StatusCheck.isOk(lResult)) {
            boolean bContinueLoop = true;
            int ulChar = 0;
            int ulState = 0;
            int ulNameStartIndex = 0;
            int ulNameEndIndex = 0;
            int ulValueStartIndex = 0;

            // The loop ends at limit or when a closing quote or an error character clears
            // bContinueLoop. Example: over ` id="7"` from 0, i at 1 starts the name, = at 3 ends
            // it, the quote at 4 sets the value start to 5, and the quote at 6 gives name id and
            // value 7.
            for (ulChar = context.position; ((ulChar < context.limit) && bContinueLoop); ulChar++) {
                switch (context.chars[ulChar]) {
                    case '\r':
                        break;
                    case '\n':
                        context.line++;
                        // lineStart holds the newline's own index, so the column ulChar -
                        // lineStart counts a line's first character as 1.
                        context.lineStart = ulChar;
                        break;
                    // A space or = only ends a name; elsewhere it is passed over, and inside a
                    // value it stays in the text because the value is cut by index.
                    case ' ':
                        if (ulState == 1) {
                            ulNameEndIndex = ulChar;
                            ulState = 2;
                        }

                        break;
                    case '=':
                        if (ulState == 1) {
                            ulNameEndIndex = ulChar;
                            ulState = 2;
                        }

                        break;
                    case '"':
                        if (ulState == 2) {
                            ulState = 3;
                            ulValueStartIndex = ulChar + 1;
                        } else {
                            // A quote in state 3 closes an empty value of length 0; in state 4 it
                            // closes a value of one or more characters.
                            if (ulState == 4 || ulState == 3) {
                                String sName = new String(context.chars, ulNameStartIndex, ulNameEndIndex - ulNameStartIndex);

                                if (StatusCheck.isOk(lResult)) {
                                    // The length passed equals the string's length, so setName
                                    // keeps the whole name.
                                    lResult = Diagnostics.check(setName(sName, ulNameEndIndex - ulNameStartIndex), "WriteName(Name,ulNameEndIndex-ulNameStartIndex)");
                                }

                                String sValue = new String(context.chars, ulValueStartIndex, ulChar - ulValueStartIndex);

                                if (StatusCheck.isOk(lResult)) {
                                    lResult = Diagnostics.check(setValue(sValue, ulChar - ulValueStartIndex), "WriteValue(Value,ulValueEndIndex-ulValueStartIndex)");
                                }
                            } else {
                                // A quote comes here in state 0 or 1, before a space or = has
                                // ended a name.
                                Diagnostics.log(2, "Unexpected \" at line:" + String.valueOf(context.line) + " col:" + String.valueOf(ulChar - context.lineStart));
                                lResult = -52;
                            }

                            bContinueLoop = false;
                        }

                        break;
                    // Angle brackets fail the parse in every state, even inside a quoted value.
                    case '<':
                        Diagnostics.log(2, "Unexpected \" at line:" + String.valueOf(context.line) + " col:" + String.valueOf(ulChar - context.lineStart));
                        lResult = -52;
                        bContinueLoop = false;
                        break;
                    case '>':
                        Diagnostics.log(2, "Unexpected \" at line:" + String.valueOf(context.line) + " col:" + String.valueOf(ulChar - context.lineStart));
                        lResult = -52;
                        bContinueLoop = false;
                        break;
                    default:
                        // Only the first plain character in state 0 or 3 changes the state; later
                        // ones in states 1, 2 and 4 are passed over.
                        if (ulState == 0) {
                            ulNameStartIndex = ulChar;
                            ulState = 1;
                        } else if (ulState == 3) {
                            ulValueStartIndex = ulChar;
                            ulState = 4;
                        }

                        break;
                }
            }

            // If the limit is reached first, position stays unchanged and the result stays 0, with
            // name and value untouched.
            if (!bContinueLoop) {
                // the loop increment already moved past the character that ended the pair
                context.position = ulChar - 1;
            }
        }

        return lResult;
    }

    /**
     * Returns 0 after storing the first ulLength characters. If ulLength is negative or longer
     * than the string, it returns -18 and keeps the old name.
     */
    protected long setName(String strValue, int ulLength) {
        long result = -18L;

        try {
            this.name = strValue.substring(0, ulLength);
            result = 0;
        } catch (StringIndexOutOfBoundsException e) {
        }

        return result;
    }

    /**
     * Works like setName, but for the value field.
     */
    protected long setValue(String strValue, int ulLength) {
        long result = -18L;

        try {
            this.value = strValue.substring(0, ulLength);
            result = 0;
        } catch (StringIndexOutOfBoundsException e) {
        }

        return result;
    }

}
