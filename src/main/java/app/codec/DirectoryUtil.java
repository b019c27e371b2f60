/*
 * Static helpers that create a directory path, including missing parents, and test whether a path
 * exists, reporting outcomes as numeric codes and Logger messages.
 */
package app.codec;

import java.io.File;

class DirectoryUtil {
	
	public static long  createDirectory(String fullPath)
	{
		java.io.File file;
		 long result;
		 // An empty path sets -18, but the creation attempt below still runs and may overwrite it
		 // with -55.
		 if (fullPath.length()==0) {
			 result=-18;
			 
		 } else {
			 result=0;
		 }
		 
		 try {
			 file=new File(fullPath);
			 if (!file.exists()) {
				 Logger.log(1,"Directory " +fullPath +" doesn't exist so we create it here");
				 Logger.log(1,"Directory "+file.getName());
				 Logger.log(1,"Directory "+file.getPath());
				
				// NOW CREATE THE DIRECTORY
				if (!file.mkdirs())
				{
					result= -55;
					Logger.log(4,"unable to create "+fullPath);
				}
				
			 }
		 } catch (Exception e) {
			
			 Logger.log(4,"Exception "+e.getMessage());
			 Logger.log(4,"unable to create "+fullPath);
			 result=-55;
		 }
		
		
		
		return result;
		 
	 }
	 
	 
	 
	
	 public static boolean  fileExists(String filePath)
	 {
		 boolean result=false;
		 
		 try {
			 java.io.File fileTest=new java.io.File(filePath);
			result=fileTest.exists();
		 }catch (Exception e) {
			// the exception is ignored; the file is reported as not existing
		 }
		 return result;
	 }

}
