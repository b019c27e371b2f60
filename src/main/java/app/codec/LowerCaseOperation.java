/*
 * Lower-cases the text of its single child operation and writes it into the caller's result slot;
 * isComplete reports ready only once that child is attached and done, and run executes the child
 * before converting.
 */
package app.codec;

import app.barcode.LongUtils;

class LowerCaseOperation extends Operation {
    public LowerCaseOperation(OperationContext context) {
        super(context);
    }

    @Override
    public boolean isComplete() {
        boolean resolution = false;

        // Needs exactly one attached argument and a valid head whose operation is done; anything
        // else returns false.
        if (properties.getCount() == getArity()) {
            AttributeList.OperationOption position = properties.getHead();

            if (position.isValid()) {
                Operation operation = (Operation) position.getOperation();

                resolution = operation.isDone();
            }
        }

        return resolution;
    }
    @Override
    public long run(Result[] result) {
        Result[] results = new Result[1];
        long status = 0L;

        AttributeList.OperationOption position = properties.getHead();
        Operation operation = null;

        if (position.isValid()) {
            operation = (Operation) position.getOperation();
            status = Diagnostics.check(operation.run(results), "operation.run(ResultParam1)");
        }
        if (LongUtils.isNonNegative(status)) {
            // A null caller array gives -18 only after the child has already run.
            if (result == null) {
                status = -18L;
            }
            else {
                result[0] = new Result();
            }
        }
        if (LongUtils.isNonNegative(status)) {
            String lowCase = results[0].getText().toLowerCase();

            status = Diagnostics.check(result[0].write(lowCase), "result[0].WriteResult(stringResult)");
        }

        return status;
    }

    @Override
    public long getArity() {
        return 1L;
    }
    @Override
    public int getType() {
        return 1;
    }

}
