/*
 * Static helpers for formatting dates and numeric masks, splitting on a literal delimiter, and
 * checking input against a mask or a numeric range; formatNumberPattern builds on splitString.
 */
package app.camera;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FormatUtils {
	/**
	 * Uses a new SimpleDateFormat on each call with the default locale and time zone; an invalid
	 * pattern throws IllegalArgumentException.
	 */
	public static String formatDate(long timestamp,String expiryDateFormat){
		Date date=new Date(timestamp);
		String expDate = new SimpleDateFormat(expiryDateFormat).format(date);
		return expDate;
	}
      /**
       * Reads a float as total digits and decimals. For example, 8.2 splits into 8 and 2, giving
       * six N, a dot and two N: NNNNNN.NN. Without exactly two parts it returns null.
       */
      public static String formatNumberPattern(float data){
		String result = null;
		String text = Float.toString(data);
		String[] parent = FormatUtils.splitString(text,".");
		if(parent.length == 2){
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<Integer.parseInt(parent[0]) - Integer.parseInt(parent[1]);i++){	
				builder.append('N');	
			}
			builder.append(".");
			for(int i=0;i<Integer.parseInt(parent[1]);i++){
				builder.append('N');	
			}	
			return builder.toString();
		}		
		return result;
	}
	/**
	 * Splits on the delimiter as plain text and drops empty pieces, so a..b gives [a, b] and a.
	 * gives [a]. Text without the delimiter, including the empty string, comes back as one
	 * element.
	 */
	public static String[] splitString(String data,String delims) {
		ArrayList<String> words = new ArrayList<>();
		int pos = 0;
		int delimsPos = data.indexOf(delims);
		while (delimsPos >= pos) {
			if (delimsPos > pos) {
				words.add(data.substring(pos, delimsPos));
			}
			pos = delimsPos + delims.length();
			delimsPos = data.indexOf(delims, pos);
		}
		if (pos != 0 && pos < data.length()) {
			words.add(data.substring(pos));
		} else if (pos == 0) {
			words.add(data);
		}
		return words.toArray(new String[]{});
	}
	
	/**
	 * A null mask accepts anything, and numeric types fail only when both mask and input contain
	 * #. Varchar input must match the mask's length: L needs a letter, # and N a digit, A a letter
	 * or digit, and other mask characters accept anything, e.g. LL## accepts AB12.
	 */
	public static boolean validateValue(String input, String dataType,String mask,float scale) {  	
        if(mask == null){        	 
            return true;        	           	 
        }
		 if (dataType.equals("integer") || dataType.equals("double")) {		      
           if(mask.contains("#") && (input.contains("#")))
		 	return false;
		  
        }
		else if(dataType.equals("varchar")) {        	
           if( input.length() != mask.length())
                return false;
		
            char[] maskArray = mask.toCharArray();
            char[] dataTypeArray = input.toCharArray();          

            for(int i=0;i<maskArray.length;i++){
            	char ch = maskArray[i];
          	
            	if(ch == 'L'){
            		if(!Character.isLetter(dataTypeArray[i])) 
            			return false;                
            	}   
            	else if(ch == '#'){
            		if(!Character.isDigit(dataTypeArray[i])) 
            			return false;
            	}
            	else if (ch == 'A'){
            		if(!Character.isLetterOrDigit(dataTypeArray[i]))
            			return false;            			            	
            	}
            	else if (ch == 'N'){
            		if(!Character.isDigit(dataTypeArray[i]))
            			return false;      	
            		
            	}           	
            }          
        }		
		        
      return true;
    }

	/**
	 * The lower bound is always checked, but max applies only when above 0, so a max of 0 means no
	 * upper limit.
	 */
	public static boolean inRange(float value, float min, float max){
       if(value < min)
	 	return false;
	   if(max > 0){
		if(value > max)
	    	 return false;
	   }
	   return true;
     }
	  public static boolean inRangeLong(long value, long min, long max){
       if(value < min)
	 	return false;
	   if(max > 0){
		if(value > max)
	    	 return false;
	   }
	   return true;
     }
  }
