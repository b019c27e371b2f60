/*
 * Supplies a new ReadOperation for the given context through the single-slot output array,
 * returning status zero.
 */
package app.codec;

class FirstOperationFactory extends DeviceFactory {

    @Override
    public long createOperation(OperationContext context,
                                Operation[] operation) {
        operation[0] = new ReadOperation(context);
        return 0;
    }
}
