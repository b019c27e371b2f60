/*
 * Creates a TextNode from the context in the caller's one-slot array and returns 0.
 */
package app.codec;

class TextFactory extends DeviceFactory {

    @Override
    public long create(OperationContext context, Operation[] pOperations) {

        // create the new operation
        pOperations[0] = new TextNode(context);

        return 0L;
    }

}
