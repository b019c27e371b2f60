package app.codec;

import app.barcode.LongUtils;

class UpperCaseOperation extends Operation
{

  
  /**
   * Takes one argument, supplied through the context's option.
   */
  public UpperCaseOperation(OperationContext context)
  {
    super(context);
  }
  
  /**
   * Returns true if the Operation is ready to run (and get a Result from).
   * 
   * @return true if the argument Operation is available and valid
   */
  @Override
  public boolean isReady() {
    
    // Ready only when the context state equals the arity of 1 and the argument operation reports
    // itself valid.
    if (context.getState() == getArity()) {
      OperationOption option = context.getOption();
      if (option.isPresent()) {
        Operation operation = (Operation) option.get();
        if (operation.isValid()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs the argument Operation and writes its value in upper case to results[0].
   * 
   * @param results array that receives the result
   * 
   * @return the error code of the last step
   */
  @Override
  public long execute(Result[] results) {

    Result[] resultParam1 = new Result[1];
    
    long error = 0L;
    
    OperationOption option = context.getOption();
    if (option.isPresent()) {
      Operation operation = (Operation) option.get();
      error = Diagnostics.check(operation.execute(resultParam1), "operation.run(ResultParam1)");
    }

    // A negative code from the argument skips the result; a null results array gives -18 and
    // nothing is written.
    if (LongUtils.isNonNegative(error)) {
      if (results == null) {
        error = -18L;
      }
      else {
        results[0] = new Result();
      }
    }
    
    if (LongUtils.isNonNegative(error)) {
        String stringResult = resultParam1[0].getValue();
        // Uses the default locale's case rules.
        stringResult = stringResult.toUpperCase();
        error = Diagnostics.check(results[0].writeResult(stringResult), "result[0].WriteResult(stringResult)");
    }
        
    return error;
  }

  @Override
  public long getArity() {
    return 1;
  }

  @Override
  public int getKind() {
    return 1;
  }

}
