/*
 * Singleton that owns the ScanAPI session, the device session, a static FIFO of ScanApiCommand
 * objects and the timer-driven consumer task. open starts a scanner session and initializes
 * ScanAPI on a new thread, whose callback connects and starts polling. The post methods build
 * ScanObjects and enqueue them for the consumer task to send, and close tears everything down so
 * the next open starts over.
 */
package app.scanapi;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.barcode.ScanObject;
import app.barcode.BarcodeFactory;
import app.barcode.BarcodeSession;
import app.barcode.ScannerSession;
import app.barcode.Session;
import app.scanner.ScannerConfigFactory.BluetoothScannerConfig;
import scanner.ScannerListener;

public final class ScanApiHelper implements ScanApiController
{
	private static ScanApiController instance;
	private BarcodeSession scanApi;
	
	private Session device;
	/**
	 * Static, so close sets it to null and the next getCommandQueue call builds a new empty queue.
	 */
	private static ConcurrentLinkedQueue<ScanApiCommand> commandQueue;
	private static final String configPath = Environment.getExternalStorageDirectory()+"/SocketMobile/ScanAPI/ScanAPI.xml";
	/**
	 * False until the init callback reports success; open uses it to choose between full setup and
	 * only reconnecting.
	 */
	private boolean initialized = false;
	private Handler handler;
	private ScannerListener listener;
	
	private ScanApiConsumerTask consumerTask;
	private Timer timer;

	private ScannerSession scanner;
	
	/**
	 * A null status lets an already initialized open call connectToScanner again; close resets it
	 * to null.
	 */
	private ScanStatus status = null;
	
	private ScanApiHelper()
	{
		
	}
	
	public static ConcurrentLinkedQueue<ScanApiCommand> getCommandQueue()
	{
		if(commandQueue == null)
		{
			commandQueue =  new ConcurrentLinkedQueue<ScanApiCommand>();
		}
		
		return commandQueue;
	}
	
	public static ScanApiController getInstance()
	{
		if(instance == null)
		{
				synchronized(ScanApiHelper.class)
				{
						if(instance == null)
						{
							instance = new ScanApiHelper();
						}
						
				}			
		}
		
		return instance;
	}	
	
	/**
	 * Every post method goes through here, and the queue is FIFO, so commands run in the order
	 * posted.
	 */
	private void enqueue(ScanApiCommand command)
	{
		ConcurrentLinkedQueue<ScanApiCommand> queue = getCommandQueue();
		
		commandQueue = queue;
		synchronized(commandQueue)
		{
			commandQueue.add(command);
		}
	}
	

	@Override
	public ScanStatus getStatus()
	{
		return status;
	}
	
	@Override
	public void setDevice(Session device)
	{
		this.device = device;
	}
	
	public void setHandler(Handler handle)
	{
		this.handler = handle;
	}
	
	@Override
	public void setTimer(Timer timer)
	{
		this.timer = timer;	
	}
	
	@Override
	public char[] buildCalibrationCommand(char[] calibrationData)
	{
		if(calibrationData == null || calibrationData.length == 0)
		{
			return null;
		}
		// Scanning and writing both start at index 5, leaving indexes 1 to 4 zero and index 0 for
		// the final length.
		int i = 5;
		char commandOffset = 5;
		char dwordCount = calibrationData[0]; // first element bounds the data to scan
		// The first char gives how many entries to scan, clamped to the array length; the loop
		// stops before limit - 1, so i+1 is always in range.
		int limit = Math.min((int) dwordCount, calibrationData.length);
		char[] commandData = new char[calibrationData.length + 5];
		
		// Example: length 10 with data[0]=10, '%' at 5 followed by 0, '*' at 7 followed by 0: '%'
		// differs from 1, so 0x25 and 1 go to indexes 5 and 6 and the offset becomes 7; '*'
		// already holds 0, so nothing is written; the result has 7 chars and index 0 set to 7.
		while(i < limit - 1)
		{
			switch(calibrationData[i])
			{
			case '%':
				if(calibrationData[i+1] != 1)
				{
					commandData[commandOffset++] = 0x25;
					commandData[commandOffset++] = 1;
				}
				i+=2;
				break;
			case '*':
				if(calibrationData[i+1] != 0)
				{
					commandData[commandOffset++] = 0x2A;
					commandData[commandOffset++] = 0;
				}
				i+=2;
				break;
			case '(':
				if(calibrationData[i+1] != 0)
				{
					commandData[commandOffset++] = 0x28;
					commandData[commandOffset++] = 0;
				}
				i+=2;
				break;
			case ')':
				if(calibrationData[i+1] != 0)
				{
					commandData[commandOffset++] = 0x29;
					commandData[commandOffset++] = 0;
				}
				i+=2;
				break;
			default:
				i++;
			}
		}
		
		// An offset still at 5 means every pair matched, and null tells the caller no set is
		// needed; null or empty input gives the same result.
		if(commandOffset > 5)
		{
			Log.i("ScanApiHelper", "#### returning the calibration command ###   "+commandOffset);
			commandData[0] = commandOffset;
			return Arrays.copyOf(commandData, commandOffset);
		}
		return null;
	}
	
	@Override
	public void setStatus(ScanStatus status)
	{
		this.status = status;
	}
	
	@Override
	public void setScanTask(ScanApiConsumerTask task)
	{
		consumerTask = task;
	}
	
	@Override
	public void open(BluetoothScannerConfig config, Context appContext)
	{
		if(config == null)
		{
			return;
		}
		
		this.setHandler(config.getHandler());
				
		// The first call runs full setup; ScanAPI initialization runs on its own thread, and its
		// callback sets initialized, connects and starts the consumer timer.
		if(!getInstance().isInitialized())
		{
				//Following steps are needed to connect to the slave device
				//1. Initialize a Scanner
				scanner = new ScannerSession(null, config.name);			
				scanner.initialize(appContext);			
				scanner.start();
				
				
				//2. Delete the existing ScanAPI config file, if any exists
				File file = new File(configPath);	
				// The config file is deleted before the initializer thread is started.
				if(file.exists())
				{
					Log.i("ScanApiHelper", "$$$$$$$ Deleting the scan api xml file $$$$$$");
					file.delete();
				}
				
				//3. Initialize ScanAPI
				ScanApiInitializer scanApiInitializer = new ScanApiInitializer(new ScanApiInitCallback(config));
				
				new Thread(scanApiInitializer).start();		
			
		}
		else
		{
			//already initialized: connect to the scanner
			if(status == null)
			{
				// Reached only when already initialized and no status is set.
				connectToScanner(config.address);
			}
		}
	}
	
	@Override
	public void setListener(ScannerListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public Handler getHandler()
	{
		return handler;
	}
	
	@Override
	public void close()
	{
		Log.i("ScanApiHelper", "@@@@@@@@@@ CloseScanApi @@@@@@@@@@@");
		
		// The scanner is stopped and the task and timer are cancelled before the ScanAPI session
		// is closed, and the session is closed only if initialization had succeeded.
		if(scanner != null && scanner.isRunning())
		{
			scanner.stop();
		}
		
		if(consumerTask != null)
		{
			consumerTask.cancel();
		}
		
		if(timer != null)
		{
			timer.cancel();
		}
		
		if(isInitialized())
		{
			getScanApi().close();
			setInitialized(false);
		}
		// Clearing every field, including the static queue, makes the next open run full setup
		// with a new session and an empty queue.
		scanner = null;
		consumerTask = null;
		timer = null;
		commandQueue = null;
		scanApi = null;
		device = null;
		handler = null;
		listener = null;	
		status = null;
		
	}
	
	@Override
	public void postGetDeviceCalibrationCommand()
	{
		Log.i("ScanApiHelper", "@@@ postGetDeviceCalibrationCommand @@@");
		ScanObject command = BarcodeFactory.createDefault();
		// Calibration get and set use the same command id and type; only the read or write
		// direction and the value differ.
		command.getProperty().setCommandId(0x00440003);
		command.getProperty().setType(4);
		command.getProperty().getCalibration().setValue(new char[]{}, 7);
		enqueue(new ScanApiCommand(command, true, true, new CalibrationDetailCallback(), "GetDeviceCalibrationDetails command"));
	}
	
	@Override
	public void postGetScanApiConfigCommand()
	{	
		ScanObject command = BarcodeFactory.createDefault();
		command.getProperty().setCommandId(0x80550003);
		command.getProperty().setType(5);
		command.getProperty().getData().setValue("SerialPorts");
		enqueue(new ScanApiCommand(command, true, false, new ConfigCommandCallback(), "GetScanApiConfigCommand"));
	}
	
	@Override
	public BarcodeSession getScanApi()
	{
		if(scanApi == null)
		{
			// Created on first use, and again after close clears it.
			scanApi = BarcodeFactory.create();
		}
		return scanApi;
	}
	
	@Override
	public Session getDevice()
	{
		return device;
	}

	@Override
	public ScannerListener getListener()
	{
		return listener;
	}
	
	@Override
	public void connectToScanner(String scannerAddress)
	{
		Log.i("ScanApiHelper", "connectToScanner ---------------"+scannerAddress);
		
		//make sure the config item is fetched
		getInstance().postGetScanApiConfigCommand();
		//post the corresponding set command
		getInstance().postSetScanApiConfigCommand("SerialPorts", "client:"+scannerAddress);
	}
	
	@Override
	public void postSetDeviceCalibrationCommand(char[] commandData)
	{
		Log.i("ScanApiHelper", "@@@ postSetDeviceCalibrationCommand @@@");
		ScanObject command = BarcodeFactory.createDefault();
		command.getProperty().setCommandId(0x00440003);
		command.getProperty().setType(4);
		command.getProperty().getCalibration().setValue(commandData, commandData.length);
		enqueue(new ScanApiCommand(command, false, true, new SetCalibrationCallback(), "SetDeviceCalibration command"));
	}
	
	@Override
	public boolean isInitialized()
	{
		return initialized;
	}
	
	@Override
	public void postSetScanApiConfigCommand(String paramName, String paramValue)
	{
		ScanObject command = BarcodeFactory.createDefault();
		command.getProperty().setCommandId(0x80550003);
		command.getProperty().setType(5);
		// Set commands carry a single name=value string, such as SerialPorts=client: followed by
		// the address.
		command.getProperty().getData().setValue(paramName+"="+paramValue);
		enqueue(new ScanApiCommand(command, false, false, new SetConfigCallback(), "SetScanApiConfigCommand"));
	}
	
	@Override
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
}
