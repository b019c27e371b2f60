/*
 * DeviceFactory that puts a new PrimaryOperation in out_0[0] and returns 0.
 */
package app.codec;

class PrimaryFactory extends DeviceFactory {
    @Override
    public long create(OperationContext cfg, Operation[] out_0) {
        out_0[0] = new PrimaryOperation(cfg);
        return 0;
    }
}
