/*
 * Creates an ElementNode from the context in the caller's one-slot array and returns 0.
 */
package app.codec;

class ElementFactory extends DeviceFactory {

    @Override
    public long create(OperationContext context, Operation[] pOperations) {

        // create the new operation
        pOperations[0] = new ElementNode(context);

        return 0L;
    }

}
