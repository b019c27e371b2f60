package app.codec;

import app.barcode.LongUtils;

class MarkedSubstringOperation extends Operation
{

  public MarkedSubstringOperation(OperationContext context)
  {
    super(context);
  }  
  
  /**
   * Returns the start index of the last match of s2 in s1, or -1 if none. Each search restarts one
   * past the previous match, so overlaps count: "aaa" with "aa" gives 1. The caller rejects an
   * empty s2 first.
   */
  static int findLastOccurrence(String s1, String s2)
  {    
    int location = -1;
    int index = 0;
    
    while (index >= 0) {
      int indexBegin = location + 1;
      String start = s1.substring(indexBegin);
      index = start.indexOf(s2);
      if (index >= 0) {
        location = indexBegin + index; 
      }
    }

    return location;

  }
  
  /**
   * Returns true if the Operation is ready to run (and get a Result from).
   * 
   * @return true if all three argument Operations are available and valid
   */
  @Override
  public boolean isReady() {
    
    // Ready only when the context state equals the arity of 3 and each argument operation reports
    // itself valid.
    if (context.getState() == getArity()) {
      OperationOption option = context.getOption();
      if (option.isPresent()) {
        Operation operation = (Operation) option.get();
        if (operation.isValid()) {

          if (option.isPresent()) {
            operation = (Operation) option.get();
            if (operation.isValid()) {

              if (option.isPresent()) {
                operation = (Operation) option.get();
                return operation.isValid();
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Runs the three argument Operations and writes to results[0] the part of the
   * first value that lies after the first occurrence of the second value and
   * before the last occurrence of the third value.
   * 
   * @param results array that receives the result
   * 
   * @return the error code of the last step
   */
  @Override
  public long execute(Result[] results) {

    Result[] resultParam1 = new Result[1];
    Result[] resultParam2 = new Result[1];
    Result[] resultParam3 = new Result[1];
    
    long error = 0L;
    
    OperationOption option = context.getOption();
    if (option.isPresent()) {
      Operation operation = (Operation) option.get();
      error = Diagnostics.check(operation.execute(resultParam1), "operation.run(ResultParam1)");
    }

    if (option.isPresent()) {
      Operation operation = (Operation) option.get();
      error = Diagnostics.check(operation.execute(resultParam2), "operation.run(ResultParam2)");
    }

    if (option.isPresent()) {
      Operation operation = (Operation) option.get();
      error = Diagnostics.check(operation.execute(resultParam3), "operation.run(ResultParam3)");
    }

    if (LongUtils.isNonNegative(error)) {
      
        int beginIndex = 0;
        int endIndex = resultParam1[0].getValue().length();
        
        // An empty argument is an invalid function argument.
        if ((resultParam1[0].getValue().length() == 0) || (resultParam2[0].getValue().length() == 0) || (resultParam3[0].getValue().length() == 0)) {
          error = -43L;
        }
        else {
            // A missing start marker means the result starts at 0.
            beginIndex = findEnd(resultParam1[0].getValue(), resultParam2[0].getValue(), true);
            if (beginIndex < 0) {
              beginIndex = 0;
            }
            int lastIndex = findEnd(resultParam1[0].getValue(), resultParam3[0].getValue(), false);
            // A missing end marker means the result runs to the end of the first value.
            endIndex = lastIndex >= 0 ? lastIndex : endIndex;
            
            // When the end marker comes before the start marker, the clamp yields an empty string
            // instead of an exception from substring.
            if (beginIndex > endIndex) {
              beginIndex = endIndex;
            }
            
            String string1 = new String(resultParam1[0].getValue());
            String result = string1.substring(beginIndex, endIndex);
            results[0] = new Result();
            error = Diagnostics.check(results[0].writeResult(result), "result[0].WriteResult(stringResult.toString())");
        }
    }
        
    return error;
  }
    
  /**
   * Forward gives the index just past the first match; backward gives the start of the last match;
   * no match gives -2. For "key=val;", "=" gives 4 and ";" gives 7, so the result is "val".
   */
  int findEnd(String string1, String string2, boolean searchForward) {

    int index = 0;
    
    if (searchForward) {
      index = string1.indexOf(string2);
      if (index >= 0) {
        index += string2.length();
      }
    }
    else {
      index = MarkedSubstringOperation.findLastOccurrence(string1, string2);
    }
    
    if (index < 0) {
      index = -2;
    }

    return (index);

  }

  
  
  
  
  @Override
  public long getArity() {
    return 3;
  }

  @Override
  public int getKind() {
    return 1;
  }

}
