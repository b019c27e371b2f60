/*
 * Supplies a new LowerCaseOperation for the given context through the single-slot output array,
 * returning status zero.
 */
package app.codec;

class SecondOperationFactory extends DeviceFactory {

    @Override
    public long createOperation(OperationContext context,
                                Operation[] operation) {
        operation[0] = new LowerCaseOperation(context);
        return 0;
    }
}
