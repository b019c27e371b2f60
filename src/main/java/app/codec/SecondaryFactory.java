/*
 * DeviceFactory that puts a new SecondaryOperation for the context into out[0].
 */
package app.codec;

class SecondaryFactory extends DeviceFactory {

    @Override
    public long create(OperationContext context, Operation[] out) {
        out[0] = new SecondaryOperation(context);
        return 0;
    }
}
