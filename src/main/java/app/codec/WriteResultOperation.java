/*
 * Operation of kind 3 that waits on the operation held in the context's option, pulls three
 * results from it and writes a tail of the first result's string. isReady gates readResult: it is
 * true only while the context state equals this kind and the inner operation is done and has a
 * result.
 */
package app.codec;

import app.barcode.LongUtils;

class WriteResultOperation extends Operation {

    public WriteResultOperation(OperationContext context) {
        super(context);
    }

    @Override
    public boolean isReady() {
        // The option's operation must be present, finished and holding a result before this
        // operation reports ready.
        if (context.getState() == getKind()) { 
            AttributeList.OperationOption operationAttribute =
                context.getOption(); 

            if (!operationAttribute.isPresent() ||
                    !operationAttribute.getOperation().isDone()) { 
                return false;
            }

            if (!operationAttribute.isPresent() ||
                    !operationAttribute.getOperation().hasResult()) { 
                return false;
            }

            if (!operationAttribute.isPresent()) { 
                return false;
            }

            return operationAttribute.getOperation().hasResult();
        }

        return false;
    }

    @Override
    public long readResult(Result[] result) {
        // Three successive readResult calls on the inner operation fill these slots; the first
        // supplies the text, and the other two supply integers through their status.
        Result[] resultParam1 = new Result[1];
        Result[] resultParam2 = new Result[1];
        Result[] resultParam3 = new Result[1];
        long ddd = 0;
        AttributeList.OperationOption operationAttribute =
                context.getOption(); 

        if (operationAttribute.isPresent()) {
            ddd = Diagnostics.check(operationAttribute.getOperation().
                      readResult(resultParam1), "operation.run(" +
                    "ResultParam1)");
        }

        // Each later read runs only while the previous check left a non-negative status, so the
        // first failure stops the chain and is what gets returned.
        if (operationAttribute.isPresent() && LongUtils.isNonNegative(ddd)) {
            ddd = Diagnostics.check(operationAttribute.getOperation().
                      readResult(resultParam2), "operation.run(" +
                    "ResultParam2)");
        }

        if (operationAttribute.isPresent() && LongUtils.isNonNegative(ddd)) {
            ddd = Diagnostics.check(operationAttribute.getOperation().
                      readResult(resultParam3), "operation.run(" +
                    "ResultParam3)");
        }

        if (LongUtils.isNonNegative(ddd)) { 
            // A second-result status of -2 or -1 writes the whole first string unchanged; any
            // other negative status writes no result at all.
            if (resultParam2[0].getStatus() == -2 ||
                    resultParam2[0].getStatus() == -1) { 
                result[0] = new Result();
                ddd = Diagnostics.check(result[0].writeResult(resultParam1[0].
                                                getResultString()),
                        "result[0].WriteResult(ResultParam1[0]" +
                        ".getResultString())");
            } else if (resultParam2[0].getStatus() >= 0) { 
                // The start index is the sum of the second and third statuses, e.g. 2 + 1 on
                // "abcdef" gives start 3 and writes "def".
                int start = resultParam2[0].getStatus() +
                        resultParam3[0].getStatus(); 

                int end = resultParam1[0].getResultString().length(); 

                // Clamping keeps substring in range: a start of 9 on a six-character string
                // becomes 6, which writes an empty string.
                if (start > resultParam1[0].getResultString().length()) { 
                    start = resultParam1[0].getResultString().length();
                }

                String stringResult =
                        new String(resultParam1[0].getResultString()); 
                result[0] = new Result();
                ddd = Diagnostics.check(result[0].writeResult(stringResult.
                                substring(start, end)),
                        "result[0].WriteResult(stringResult." +
                        "toString())");
            }
        }

        return ddd;
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
