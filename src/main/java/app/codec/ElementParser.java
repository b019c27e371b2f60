package app.codec;

import common.StatusCheck;

/**
 * Scans one element or one text run from a ParseContext. It records the span, the slash flags and
 * the parsed attributes.
 */
class ElementParser {
    private long m_Start;         // first char position of the tag name or text
    private long m_End;           // char position where the tag name or text ends
    private boolean m_Closed;      // true when closed inline
    private boolean m_EndTag;      // true when text ran up to the next tag
    private boolean m_Slashed;     // true when a slash was seen in the tag
    private AttributeList m_Attributes; // list of attributes

    // Construction/destruction
    protected ElementParser() {
        m_Closed = m_EndTag = m_Slashed = false;
        m_Start = m_End = 0;
        m_Attributes = new AttributeList();

    }

    protected long getEnd()
    {return m_End;}


    // Accessibility
    protected long getStart()
    {return m_Start;}
    // report of flags with the same name
    protected boolean isClosed()
    {return m_Closed;}
    protected boolean isSlashed()
    {return m_Slashed;}
    protected boolean isEndTag()
    {return m_EndTag;}

    // Operations
    protected long parse(ParseContext pContext) {
        // validate input
        long status = ((pContext != null) ? 0L : -18L);

        // 0 = before the element, 1 = after '<', 2 = in the tag name, 3 = in the attributes, 6 = in text
        int state;
        if (StatusCheck.isSuccess(status)) {
            int i = pContext.m_Position;
            state = 0;
            boolean scanning = true;

            // for all characters in the buffer until the element has ended
            while (true) {
                long position = i;
                if (position >= pContext.m_Length)
                    break;

                // grab the byte
                char byte_;
                // If m_Length exceeds m_Chars, the out-of-range read ends the parse with -52 and
                // saves the position.
                try {
                    byte_ = pContext.m_Chars[i];
                } catch (Exception e) {
                    Diagnostics.log(2, "exception:" + e.getMessage());
                    pContext.m_Position = i;
                    status = -52L;
                    break;
                }

                // partition those it cares about
                switch (byte_)
                {
                    // These characters are skipped in every state.
                    case '\0':
                    case '\r':
                    case '=':
                        break;

                    case '\n':
                        pContext.m_Line++;                                  // count the lines
                        // Columns in messages count from the newline itself: with a newline at 10,
                        // the character at 13 is column 3.
                        pContext.m_LineStart = position;  // remember the start
                        break;

                    // Spaces in other states, including inside text, are skipped without ending
                    // anything.
                    case ' ':
                        // the tag name ends, attributes follow
                        if (state == 2)
                        {
                            m_End = position;
                            state = 3;
                        }
                        break;

                    case '/':
                        // Directly after '<' a slash marks a closing tag. Inside the tag it marks
                        // an inline close.
                        if (state == 1)
                        {
                            m_Slashed = true;
                        } else if (state == 2 || state == 3) {
                            // this is an inline
                            m_Slashed = true;
                            m_Closed = true;
                            // After a space m_End is already set, so only a slash that ends the
                            // name sets it.
                            if (state == 2) {
                                m_End = position;
                            }
                        }
                        break;

                    case '<':
                        if (state == 0)
                        {
                            // this is the start of the element
                            state = 1;
                        } else if (state == 6) {
                            // the text ends at the next tag, leave it for the next parse
                            m_EndTag = true;
                            m_End = position;
                            // As with '>', m_Position is left on the last character of this
                            // element. Stepping back keeps '<' out of it.
                            i--;
                            scanning = false;
                            state = 0;
                        } else {
                            Diagnostics.log(2,"Unexpected < at line:" + pContext.m_Line + " col:" + (position - pContext.m_LineStart));
                            scanning = false;
                            status = -52L;
                        }
                        break;

                    case '>':
                        // Example: "<item/>" read from 0 gives m_Start 1 and m_End 5 from the
                        // slash, and m_Position stops at 6.
                        if (state == 2)
                        {
                            // if there is no end yet
                            if (m_End == 0) {
                                m_End = position;      // it's the end
                            }
                        } else if (state != 1 && state != 3) {
                            Diagnostics.log(2,"Unexpected > at line:" + pContext.m_Line + " col:" + (position - pContext.m_LineStart));
                            status = -52L;
                        }
                        scanning = false;
                        state = 0;
                        break;

                    default:
                        if (state == 1)
                        {
                            // the tag name starts
                            m_Start = position;
                            state = 2;
                        } else if (state == 3) {
                            // parse the next attribute
                            pContext.m_Position = i;
                            PairParser pAttribute = new PairParser();
                            status = Diagnostics.check(pAttribute.parse(pContext), "pAttribute.Parse(pContext)");
                            i = pContext.m_Position;
                            if (StatusCheck.isSuccess(status)) {
                                status = Diagnostics.check(m_Attributes.add(pAttribute), "m_Attributes.AddTail(pAttribute)");
                            }
                            if (!StatusCheck.isSuccess(status)) {
                                scanning = false;
                            }
                        } else if (state == 0) {
                            // the text starts
                            m_Start = position;
                            state = 6;
                        }
                        break;
                }

                // m_Position is written only when the element stops. Running off the end of the
                // buffer leaves it unchanged.
                if (!scanning) {
                    pContext.m_Position = i;
                    break;
                }
                i++;
            }
        } else {
            // Keeps state definitely assigned for the check below, which the failed status skips
            // anyway.
            state = 0;
        }

        // an element that is still open at the end is an error
        if (StatusCheck.isSuccess(status) && state != 0)
        {
            // This includes text that reaches the end of the buffer without a following '<'.
            Diagnostics.log(2,"Unexpected end of file at line:" + pContext.m_Line + " col:" + (pContext.m_Position - pContext.m_LineStart) + " size:" + pContext.m_Length  + " bytes");
            status = -52L;
        }

        return status;
    }

    /**
     * Appends each stored attribute to pAttributes[0] and stops at the first failed add. With no
     * attributes it returns 0.
     */
    protected long collectAttributes(AttributeList[] pAttributes) {
        PairParser[] pAttribute = new PairParser[1];
        // collect all the named attributes
        long status = 0L;
        for ( ; StatusCheck.isSuccess(m_Attributes.nextPair(pAttribute)); ) {
            status = Diagnostics.check(pAttributes[0].add(pAttribute[0]) , "pAttributes[0].AddTail(pAttribute[0])");
            if (!StatusCheck.isSuccess(status))
                break;
        }

        return status;
    }
}
