/*
 * DeviceFactory that stores a new WriteResultOperation in out_0[0] and returns 0.
 */
package app.codec;

class TertiaryFactory extends DeviceFactory {
    @Override
    public long create(OperationContext cfg, Operation[] out_0) {
        out_0[0] = new WriteResultOperation(cfg);
        return 0;
    }
}
