/*
 * Presents a Segment whose level is the count field and whose text data comes from its own
 * StateHolder.
 */
package app.codec;

import app.barcode.Segment;
import app.barcode.TextData;

public final class OperationHandle implements Segment {
    int count;
    StateHolder context = new StateHolder();

    @Override
    public int getLevel() {
        return count;
    }

    @Override
    public TextData getTextData() {
        return context.textData;
    }
}
