/*
 * Fills operations[0] with a DeviceImpl bound to the context, always returning 0.
 */
package app.codec;

class ReaderFactory extends DeviceFactory
{
    @Override
    public long createDevice(OperationContext context, Operation[] operations)
    {
        operations[0] = new DeviceImpl(context);
        return 0L; 
    }
}
