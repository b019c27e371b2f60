/*
 * Reads an XML file and collects a name and a full path for each video element into the public
 * entries list. parse opens the file and hands a namespace-unaware pull parser to parseVideos,
 * which loops until the end of the document. A storage value of external resolves against the
 * SECONDARY_STORAGE environment variable, internal resolves against the primary external storage
 * directory, and videos without a resolved path add no entry.
 */
package app.camera;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StorageConfigParser
{
	private XmlPullParserFactory parserFactory;
	private String path = null;
	
	/**
	 * Filled by parseVideos and never cleared, so calling parse twice appends every entry again.
	 */
	public ArrayList<StorageEntry> entries = new ArrayList<StorageEntry>();
	public StorageConfigParser(String path)
	{
		this.path = path;
	}

		/**
		 * Errors are printed and swallowed, leaving whatever entries were added before the
		 * failure.
		 */
		public void parse()
		{
			InputStream is = null;
			try
			{
				is = new FileInputStream(new File(path));
				 parserFactory = XmlPullParserFactory.newInstance();
		        XmlPullParser parser = parserFactory.newPullParser();

		        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		        // A null encoding lets the parser detect the encoding from the document itself.
		        parser.setInput(is,null);
		        parseVideos(parser);
		        is.close();
			}

	        catch (XmlPullParserException e)
	        {
				e.printStackTrace();
			}
	        catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Examines only START_TAG events named video, at any depth, and ignores every other
		 * element; the loop ends on END_DOCUMENT.
		 */
		public void parseVideos(XmlPullParser parser)
		{
			String name = null;
		    String storage = null;
		    String path = null;
		    // Reset for each video; stays null when the storage type is not recognised
		    String finalPath = null;
		   
		    boolean end = false;
		    try
		    {
			    while(!end)
			    {
			    	switch (parser.next())
				    {
						case XmlPullParser.START_TAG :
							if("video".equals(parser.getName()))
							{
								// Attributes are looked up in the empty namespace because
								// namespace processing is off. The storage value is matched
								// exactly, so its case must match.
								name = parser.getAttributeValue("", "name");
				                storage = parser.getAttributeValue("", "storage");
				                path = parser.getAttributeValue("", "src");
				                finalPath = null;
				                
				                if(storage.equals("external"))
				                {
				                	// src is appended directly, so it must start with a separator.
				                	// If SECONDARY_STORAGE is unset, no path is resolved.
				                	String secondary = System.getenv("SECONDARY_STORAGE");
				                	if(secondary != null)
				                	{
				                		finalPath = secondary+path;
				                	}
				                }
				                else if(storage.equals("internal"))
				                {
				                	// Example: src /Movies/intro.mp4 with primary storage /sdcard
				                	// gives /sdcard/Movies/intro.mp4.
				                	finalPath = Environment.getExternalStorageDirectory().getPath()+path;
				                }
				                
				                if(finalPath != null)
				                {
				                	StorageEntry entry = new StorageEntry(name,finalPath);
				                	entries.add(entry);
				                }
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.END_DOCUMENT:
							end  = true;
							break;
						default:
							break;
					}
			    	
			    }
		    }
		    catch (XmlPullParserException e)
	        {
				e.printStackTrace();
			}
		    catch (IOException e)
		    {
				e.printStackTrace();
			}
		}
	
		/**
		 * An inner, non-static class, so each entry keeps a reference to the parser that created
		 * it; getPath2 returns the resolved full path.
		 */
		public class StorageEntry
		{
			private String name;
			private String path;
			
			public StorageEntry(String name, String path)
			{
				this.name = name;
				this.path = path;
			}

			
			public String getPath2() {
				return path;
			}


			public String getName() {
				return name;
			}
			
			
			
		}
		

}
