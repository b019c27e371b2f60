// Stand-in for the collection sync server (not the real service): answers the app's endpoints from the text files of a data folder.
package syncstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A small HTTP server on a plain socket (header names go out exactly as written: SERVICE_STATUS,
 * AUTHENTICATION_STATUS, *_LAST_MODIFIED_TIMESTAMP). Data folder files: users.csv, stores.csv,
 * assignments.csv, upc.csv, brands.csv, messages.csv, exclusion.csv, app_version.properties,
 * taskdb/ (the tables of task.db), taskzip/ (more files of the task download), help/,
 * illustrations/. Uploads are written below the upload folder, per device ID. task.db also holds
 * dictionary_outlet_attribute_count, counted from upc.csv. An FTP listener (Apache FtpServer) takes the
 * diagnostic reports the app sends: they are kept below the upload folder at the path the app names.
 */
public class SyncServerStub
{
	private static final String PREFIX = "/deviceSYNC/";
	private static final String COOKIE = "STUBSESSION";
	private static final long WEEK_MS = 604800000L;

	static
	{
		// registers the SQLite driver with DriverManager for this class loader (tests may run the
		// stand-in beside another copy of the driver)
		try
		{
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("sqlite-jdbc is needed on the class path", e);
		}
	}

	private final File dataDir;
	private final File uploadDir;
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private ServerSocket serverSocket;
	private FtpServer ftpServer;
	private Listener ftpListener;
	private Thread acceptThread;

	public SyncServerStub(File dataDir, File uploadDir)
	{
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File uploads = new File(args.length > 2 ? args[2] : new File(data, "uploads").getPath());
		SyncServerStub server = new SyncServerStub(data, uploads);
		server.start(port);
		System.out.println("Sync server stand-in at " + server.baseUrl() + ", FTP at " + server.ftpAddress());
		server.acceptThread.join();
	}

	/** Listens on 127.0.0.1 (port 0 = a free port) and returns the port; FTP listens on a free port (ftpAddress). */
	public synchronized int start(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptThread = new Thread(this::acceptLoop, "sync-stub");
		acceptThread.setDaemon(true);
		acceptThread.start();
		try
		{
			startFtp();
		} catch (FtpException e)
		{
			throw new IOException(e);
		}
		return serverSocket.getLocalPort();
	}

	/** The FTP listener as host:port (the app's setting collection.ftp). */
	public String ftpAddress()
	{
		return "127.0.0.1:" + ftpListener.getPort();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + serverSocket.getLocalPort() + PREFIX;
	}

	public synchronized void stop() throws IOException
	{
		if (serverSocket != null)
			serverSocket.close();
		if (ftpServer != null)
			ftpServer.stop();
	}

	private void acceptLoop()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket), "sync-stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e)
			{
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	static class Request
	{
		String method;
		String path;
		Map<String, String> query = new LinkedHashMap<>();
		Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];
		Map<String, String> form = new LinkedHashMap<>();
		Map<String, Part> parts = new LinkedHashMap<>();

		String header(String name)
		{
			for (Map.Entry<String, String> e : headers.entrySet())
				if (e.getKey().equalsIgnoreCase(name))
					return e.getValue();
			return null;
		}

		String cookie(String name)
		{
			String all = header("Cookie");
			if (all == null)
				return null;
			for (String c : all.split(";"))
			{
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name))
					return kv[1];
			}
			return null;
		}
	}

	static class Part
	{
		String fileName;
		byte[] data;

		String text()
		{
			return new String(data, StandardCharsets.ISO_8859_1);
		}
	}

	static class Response
	{
		int status = 200;
		String reason = "OK";
		List<String[]> headers = new ArrayList<>();
		byte[] body = new byte[0];

		Response header(String name, Object value)
		{
			headers.add(new String[] { name, String.valueOf(value) });
			return this;
		}

		Response body(String text)
		{
			body = text.getBytes(StandardCharsets.UTF_8);
			return this;
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			s.setSoTimeout(60000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Request request = read(in, out);
			if (request == null)
				return;
			Response response;
			try
			{
				response = route(request);
			} catch (Exception e)
			{
				e.printStackTrace();
				response = status("004");
			}
			write(out, response);
		} catch (IOException e)
		{
			// connection dropped by the client
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1)
		{
			if (c == '\n')
				break;
			if (c != '\r')
				line.write(c);
		}
		if (c == -1 && line.size() == 0)
			return null;
		return line.toString("ISO-8859-1");
	}

	private static byte[] readBytes(InputStream in, int length) throws IOException
	{
		byte[] data = new byte[length];
		int off = 0;
		while (off < length)
		{
			int n = in.read(data, off, length - off);
			if (n < 0)
				throw new IOException("body cut short");
			off += n;
		}
		return data;
	}

	private static Request read(InputStream in, OutputStream out) throws IOException
	{
		String first = readLine(in);
		if (first == null || first.isEmpty())
			return null;
		String[] parts = first.split(" ");
		Request r = new Request();
		r.method = parts[0];
		String target = parts[1];
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0)
			parseParams(target.substring(q + 1), r.query);
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty())
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				r.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(r.header("Expect")))
		{
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding")))
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true)
			{
				String size = readLine(in);
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0)
				{
					while ((line = readLine(in)) != null && !line.isEmpty())
					{
						// trailers
					}
					break;
				}
				body.write(readBytes(in, n));
				readLine(in);
			}
			r.body = body.toByteArray();
		} else if (r.header("Content-Length") != null)
		{
			r.body = readBytes(in, Integer.parseInt(r.header("Content-Length")));
		}
		String type = r.header("Content-Type");
		if (type != null && type.toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded"))
			parseParams(new String(r.body, StandardCharsets.ISO_8859_1), r.form);
		else if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data"))
			parseMultipart(r, type);
		return r;
	}

	private static void parseParams(String text, Map<String, String> into) throws IOException
	{
		for (String pair : text.split("&"))
		{
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "ISO-8859-1"), kv.length > 1 ? URLDecoder.decode(kv[1], "ISO-8859-1") : "");
		}
	}

	private static void parseMultipart(Request r, String type)
	{
		String boundary = null;
		for (String p : type.split(";"))
		{
			String[] kv = p.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equalsIgnoreCase("boundary"))
				boundary = kv[1].replace("\"", "");
		}
		if (boundary == null)
			return;
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = body.indexOf(delimiter);
		while (pos >= 0)
		{
			int start = pos + delimiter.length();
			if (body.startsWith("--", start))
				break;
			start = body.indexOf("\r\n", start) + 2;
			int headerEnd = body.indexOf("\r\n\r\n", start);
			int next = body.indexOf("\r\n" + delimiter, headerEnd);
			if (headerEnd < 0 || next < 0)
				break;
			String partHeaders = body.substring(start, headerEnd);
			Part part = new Part();
			part.data = body.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(partHeaders, "name");
			part.fileName = attribute(partHeaders, "filename");
			if (name != null)
				r.parts.put(name, part);
			pos = next + 2;
		}
	}

	private static String attribute(String headers, String key)
	{
		for (String p : headers.split(";"))
		{
			String[] kv = p.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equals(key))
				return kv[1].trim().replace("\"", "");
		}
		return null;
	}

	private static void write(OutputStream out, Response response) throws IOException
	{
		StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + response.reason + "\r\n");
		for (String[] h : response.headers)
			head.append(h[0]).append(": ").append(h[1]).append("\r\n");
		head.append("Content-Length: ").append(response.body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(response.body);
		out.flush();
	}

	private static Response status(String code)
	{
		return new Response().header("SERVICE_STATUS", code);
	}

	// ---------------------------------------------------------------- endpoints

	private Response route(Request r) throws Exception
	{
		String path = r.path.startsWith(PREFIX) ? r.path.substring(PREFIX.length()) : r.path.replaceFirst("^/", "");
		switch (path)
		{
			case "":
				return new Response().body("OK");
			case "authenticate/login":
				return login(r);
			case "authenticate/forgotUserId":
				return recover(r, false);
			case "authenticate/forgotPwd":
				return recover(r, true);
			default:
				break;
		}
		String employee = sessions.get(String.valueOf(r.cookie(COOKIE)));
		if (employee == null)
			return status("005");
		switch (path)
		{
			case "authenticate/logout":
				sessions.remove(r.cookie(COOKIE));
				return status("000");
			case "download/datadictionary":
				return dictionary(r);
			case "download/tasks":
				return tasks(r);
			case "download/helpfiles":
				return folderZip(r, "help", "helpfiles_");
			case "download/illustrationfiles":
				return folderZip(r, "illustrations", "illustrationfiles_");
			case "download/exclusion":
				return exclusion(r);
			case "download/getMessages":
				return messages(r, employee);
			case "download/appVersion":
				return appVersion();
			case "upload/collectionupload":
			case "upload/itemUpload":
				return upload(r, path.endsWith("itemUpload"));
			case "upload/diagnosticReports":
				return diagnosticStatus(r);
			default:
				Response notFound = new Response();
				notFound.status = 404;
				notFound.reason = "Not Found";
				return notFound;
		}
	}

	/** authenticate/login: employee_id and password checked against users.csv (its last column: send_diagnostic_reports). */
	private Response login(Request r) throws IOException
	{
		String id = r.form.get("employee_id");
		String password = r.form.get("password");
		for (String[] user : rows("users.csv"))
		{
			if (user[0].equals(id) && user[1].equals(password))
			{
				String session = UUID.randomUUID().toString();
				sessions.put(session, id);
				// the collector's device is asked for its diagnostic reports when the user's flag is 1
				String diagnostics = user.length > 10 && user[10].equals("1") ? "1" : "0";
				String body = "{\"SendDiagnosticReports\":" + diagnostics + ",\"area_code\":" + user[6] + ",\"territory_code\":" + user[7]
						+ ",\"market_id\":" + user[5] + "}";
				return status("000").header("AUTHENTICATION_STATUS", "true")
						.header("Set-Cookie", COOKIE + "=" + session + "; Path=/").body(body);
			}
		}
		return status("111").header("AUTHENTICATION_STATUS", "false");
	}

	/** forgotUserId / forgotPwd: matched on e-mail and last name (and ID); recorded in the outbox. */
	private Response recover(Request r, boolean password) throws IOException
	{
		for (String[] user : rows("users.csv"))
		{
			boolean match = user[4].equalsIgnoreCase(r.form.getOrDefault("email", ""))
					&& user[3].equalsIgnoreCase(r.form.getOrDefault("lastName", ""))
					&& (!password || user[0].equals(r.form.get("id")));
			if (match)
			{
				uploadDir.mkdirs();
				String line = (password ? "password" : "user id") + " reminder for " + user[0] + " to " + user[4] + "\n";
				Files.write(new File(uploadDir, "outbox.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
				return status("000").header("AUTHENTICATION_STATUS", "true");
			}
		}
		return status("111").header("AUTHENTICATION_STATUS", "false");
	}

	/** download/datadictionary: a full zip when no time is sent, else a delta zip of U rows (003 when nothing changed since). */
	private Response dictionary(Request r) throws IOException
	{
		boolean full = r.query.getOrDefault("last_download_time", "").isEmpty();
		if (!full && number(r.query.get("last_download_time")) >= modified("upc.csv", "brands.csv"))
			return status("003");
		StringBuilder upc = new StringBuilder();
		for (String[] row : rows("upc.csv"))
			upc.append(full ? "A," : "U,,").append(String.join(",", row)).append("\r\n");
		StringBuilder brand = new StringBuilder();
		for (String[] row : rows("brands.csv"))
			brand.append("A,").append(String.join(",", row)).append("\r\n");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("UPC_1.csv", upc.toString().getBytes(StandardCharsets.UTF_8));
		if (brand.length() > 0)
			entries.put("BRAND_1.csv", brand.toString().getBytes(StandardCharsets.UTF_8));
		String name = (full ? "datadictionary_full_" : "datadictionary_delta_") + week() + ".zip";
		return file(status("000"), name, zip(entries)).header("FOLDER_LAST_MODIFIED_TIMESTAMP", modified("upc.csv", "brands.csv"));
	}

	/** download/tasks: task.db plus the credentials, employee, store and assignment CSVs (the pool's too) of the area and territory. */
	private Response tasks(Request r) throws Exception
	{
		int area = Integer.parseInt(r.query.getOrDefault("area_code", "-1"));
		int territory = Integer.parseInt(r.query.getOrDefault("territory_code", "-1"));
		int week = week();
		StringBuilder credentials = new StringBuilder();
		StringBuilder employees = new StringBuilder();
		Set<String> ids = new HashSet<>();
		for (String[] u : rows("users.csv"))
		{
			if (Integer.parseInt(u[6]) != area || Integer.parseInt(u[7]) != territory)
				continue;
			ids.add(u[0]);
			credentials.append(u[0]).append(',').append(u[1]).append("\r\n");
			employees.append(String.join(",", u[0], u[2], u[3], u[5], "", u[6], u[7], "0", "0", u[8], u[9])).append("\r\n");
		}
		// the area and territory's pool of open tasks ("9988" + area + territory), which collectors take on
		ids.add(String.format("9988%02d%02d", area, territory));
		StringBuilder assignments = new StringBuilder();
		Set<String> storeNumbers = new HashSet<>();
		for (String[] a : rows("assignments.csv"))
		{
			if (!ids.contains(a[0]))
				continue;
			storeNumbers.add(a[1]);
			String[] line = new String[18];
			java.util.Arrays.fill(line, "");
			line[0] = a[0];
			line[1] = a[1];
			line[2] = String.valueOf(week + Integer.parseInt(a[2]));
			line[3] = a[3];
			line[17] = a[4];
			assignments.append(String.join(",", line)).append("\r\n");
		}
		StringBuilder stores = new StringBuilder();
		for (String[] s : rows("stores.csv"))
			if (storeNumbers.contains(s[0]))
				stores.append(String.join(",", s)).append("\r\n");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("task.db", taskDb(week));
		entries.put("credentials_1.csv", credentials.toString().getBytes(StandardCharsets.UTF_8));
		entries.put("emplyoees_1.csv", employees.toString().getBytes(StandardCharsets.UTF_8));
		entries.put("store_1.csv", stores.toString().getBytes(StandardCharsets.UTF_8));
		entries.put("Assignment_1.csv", assignments.toString().getBytes(StandardCharsets.UTF_8));
		// further task files as they are (new items' pipe-separated lists...), {W±n} made week numbers
		File[] more = new File(dataDir, "taskzip").listFiles();
		if (more != null)
		{
			for (File f : more)
			{
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{W([+-]\\d+)?(:SUN|:SAT)?\\}")
						.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				StringBuffer text = new StringBuffer();
				while (m.find())
					m.appendReplacement(text, weekValue(m.group(), week));
				m.appendTail(text);
				entries.put(f.getName(), text.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return file(status("000"), "taskdownload_" + week + ".zip", zip(entries))
				.header("FOLDER_LAST_MODIFIED_TIMESTAMP", modified("taskdb", "taskzip", "assignments.csv", "stores.csv", "users.csv"))
				.header("TASK_MASTER_LAST_MODIFIED_TIMESTAMP", modified("taskdb/task_master.csv"))
				.header("EMP_INFO_LAST_MODIFIED_TIMESTAMP", modified("users.csv"))
				.header("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP", modified("users.csv"));
	}

	/**
	 * task.db (SQLite): one table per file of taskdb/ (table name = file name); the first line names
	 * the columns ("name TYPE"), each further line is a row. A cell {W}, {W+n} or {W-n} is the week
	 * number counted from this week; {W+n:SUN} / {W+n:SAT} the first / last day of that week as
	 * "yyyy-MM-dd 00:00:00"; an empty cell is NULL.
	 */
	private byte[] taskDb(int week) throws Exception
	{
		File db = File.createTempFile("task", ".db");
		db.delete();
		File[] tables = new File(dataDir, "taskdb").listFiles((d, n) -> n.endsWith(".csv"));
		java.util.Arrays.sort(tables);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath()))
		{
			for (File table : tables)
			{
				String name = table.getName().substring(0, table.getName().length() - 4);
				List<String[]> rows = rows("taskdb/" + table.getName());
				String[] columns = rows.remove(0);
				try (Statement st = c.createStatement())
				{
					st.execute("CREATE TABLE " + name + " (" + String.join(", ", columns) + ")");
				}
				String marks = String.join(", ", Collections.nCopies(columns.length, "?"));
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + name + " VALUES (" + marks + ")"))
				{
					for (String[] row : rows)
					{
						for (int i = 0; i < columns.length; i++)
							ps.setString(i + 1, i < row.length && !row[i].isEmpty() ? weekValue(row[i], week) : null);
						ps.executeUpdate();
					}
				}
			}
			outletAttributeCounts(c);
		}
		byte[] bytes = Files.readAllBytes(db.toPath());
		db.delete();
		return bytes;
	}

	/** upc.csv's outlet attribute columns (from Grocery_Attr on) and the outlet codes the app gives them. */
	private static final int FIRST_OUTLET_COLUMN = 13;
	private static final String[] OUTLETS = { "G", "D", "M", "C", "B", "L", "W", "Do" };

	/**
	 * dictionary_outlet_attribute_count(Outlet, Attribute, Attrib_count): how many UPCs of upc.csv
	 * carry each attribute value of each outlet, which the app compares with its dictionary.
	 */
	private void outletAttributeCounts(Connection c) throws Exception
	{
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String[] upc : rows("upc.csv"))
			for (int i = 0; i < OUTLETS.length; i++)
				counts.merge(OUTLETS[i] + "," + upc[FIRST_OUTLET_COLUMN + i], 1, Integer::sum);
		try (Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dictionary_outlet_attribute_count (Outlet TEXT, Attribute INTEGER, Attrib_count INTEGER)");
		}
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO dictionary_outlet_attribute_count VALUES (?, ?, ?)"))
		{
			for (Map.Entry<String, Integer> e : counts.entrySet())
			{
				String[] key = e.getKey().split(",");
				ps.setString(1, key[0]);
				ps.setString(2, key[1]);
				ps.setInt(3, e.getValue());
				ps.executeUpdate();
			}
		}
	}

	private static String weekValue(String cell, int week)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{W([+-]\\d+)?(:SUN|:SAT)?\\}").matcher(cell);
		if (!m.matches())
			return cell;
		int w = week + (m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
		if (m.group(2) == null)
			return String.valueOf(w);
		// week 1 runs from Sunday 1979-09-02 to Saturday 1979-09-08
		java.time.LocalDate sunday = java.time.LocalDate.of(1979, 9, 2).plusWeeks(w - 1);
		return (m.group(2).equals(":SUN") ? sunday : sunday.plusDays(6)) + " 00:00:00";
	}

	/**
	 * help / illustration files: every file of the folder, help pages as TH00<id>.zip holding
	 * TH00<id>/TH00<id>.htm, a help folder (the general help TH000000) as <folder>.zip holding its files.
	 */
	private Response folderZip(Request r, String folder, String prefix) throws IOException
	{
		File dir = new File(dataDir, folder);
		File[] files = dir.listFiles();
		long since = number(r.query.get("last_download_time"));
		if (files == null || files.length == 0 || dir.lastModified() <= since && newest(files) <= since)
			return status("003");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (File f : files)
		{
			if (folder.equals("help") && f.getName().endsWith(".htm"))
			{
				String id = f.getName().substring(0, f.getName().length() - 4);
				Map<String, byte[]> page = new LinkedHashMap<>();
				page.put(id + "/" + f.getName(), Files.readAllBytes(f.toPath()));
				entries.put(id + ".zip", zip(page));
			} else if (folder.equals("help") && f.isDirectory())
			{
				Map<String, byte[]> pages = new LinkedHashMap<>();
				for (File page : f.listFiles())
					pages.put(f.getName() + "/" + page.getName(), Files.readAllBytes(page.toPath()));
				entries.put(f.getName() + ".zip", zip(pages));
			} else
			{
				entries.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		return file(status("000"), prefix + week() + ".zip", zip(entries)).header("FOLDER_LAST_MODIFIED_TIMESTAMP", newest(files));
	}

	/** download/exclusion: exclusion.db built from exclusion.csv; 404 when there is no list. */
	private Response exclusion(Request r) throws Exception
	{
		File list = new File(dataDir, "exclusion.csv");
		if (!list.isFile())
		{
			Response none = new Response();
			none.status = 404;
			none.reason = "Not Found";
			return none;
		}
		if (list.lastModified() <= number(r.query.get("last_exclusion_download_time")))
			return status("003");
		File db = File.createTempFile("exclusion", ".db");
		db.delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath()))
		{
			c.createStatement().execute("CREATE TABLE exclusion_list (UPC_number TEXT)");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO exclusion_list VALUES (?)"))
			{
				for (String[] row : rows("exclusion.csv"))
				{
					ps.setString(1, row[0]);
					ps.executeUpdate();
				}
			}
		}
		Map<String, byte[]> entries = Collections.singletonMap("exclusion.db", Files.readAllBytes(db.toPath()));
		db.delete();
		return file(status("000"), "exclusion_" + week() + ".zip", zip(entries)).header("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP", list.lastModified());
	}

	/** download/getMessages: the messages of messages.csv for this collector newer than the time sent. */
	private Response messages(Request r, String employee) throws IOException
	{
		long since = number(r.query.get("last_message_download_time"));
		long created = modified("messages.csv");
		StringBuilder json = new StringBuilder("[");
		if (created > since)
		{
			long day = 86400000L;
			long now = System.currentTimeMillis();
			for (String[] m : rows("messages.csv"))
			{
				if (!m[7].equals(employee))
					continue;
				if (json.length() > 1)
					json.append(',');
				json.append("{\"MessageID\":").append(m[0]).append(",\"TaskDB_Create_Timestamp\":").append(created)
						.append(",\"From_name\":").append(quote(m[1])).append(",\"Subject\":").append(quote(m[2]))
						.append(",\"Body\":").append(quote(m[3])).append(",\"Priority\":").append(m[4])
						.append(",\"Valid_From_Date\":").append(now + Long.parseLong(m[5]) * day)
						.append(",\"Valid_To_Date\":").append(now + Long.parseLong(m[6]) * day)
						.append(",\"Employee_ID\":").append(quote(m[7])).append(",\"Message_Status\":").append(quote(m[8])).append('}');
			}
		}
		json.append(']');
		return status(json.length() > 2 ? "000" : "003").body(json.toString());
	}

	private Response appVersion() throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File(dataDir, "app_version.properties").toPath()))
		{
			p.load(in);
		}
		return status("000").body("{\"versionCode\":" + Integer.parseInt(p.getProperty("versionCode", "0")) + ",\"versionName\":"
				+ quote(p.getProperty("versionName", "0")) + "}");
	}

	/** upload/collectionupload and upload/itemUpload: the file part is kept as uploads/<device_id>/[<uploadSource>/]<name>. */
	private Response upload(Request r, boolean item) throws IOException
	{
		Part device = r.parts.get("device_id");
		Part file = r.parts.get("file");
		if (device == null || file == null || file.fileName == null || file.fileName.contains("/") || file.fileName.contains(".."))
			return status("004");
		File dir = new File(uploadDir, device.text().trim());
		if (item && r.parts.containsKey("uploadSource"))
			dir = new File(dir, r.parts.get("uploadSource").text().trim());
		dir.mkdirs();
		Files.write(new File(dir, file.fileName).toPath(), file.data);
		return status("000");
	}

	private Response diagnosticStatus(Request r) throws IOException
	{
		File dir = new File(uploadDir, r.form.getOrDefault("imei", "unknown"));
		dir.mkdirs();
		String line = r.form.get("diagnostic_report_sent_status") + "," + r.form.get("diagnostic_report_sent_timestamp") + "\n";
		Files.write(new File(dir, "diagnostic_status.txt").toPath(), line.getBytes(StandardCharsets.UTF_8));
		return status("000");
	}

	// ---------------------------------------------------------------- FTP (diagnostic reports)

	/**
	 * The FTP listener (Apache FtpServer) on a free port of 127.0.0.1: any user and password are
	 * taken (the app's are hidden values), with the upload folder as home; a file sent to a folder
	 * that isn't there yet gets its folder, as the app sends each run's reports to a new one.
	 */
	private void startFtp() throws FtpException
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		DataConnectionConfigurationFactory passive = new DataConnectionConfigurationFactory();
		passive.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(passive.createDataConnectionConfiguration());
		ftpListener = listener.createListener();
		factory.addListener("default", ftpListener);
		factory.setUserManager(new AbstractUserManager()
		{
			public User getUserByName(String name)
			{
				BaseUser user = new BaseUser();
				user.setName(name);
				user.setHomeDirectory(uploadDir.getAbsolutePath());
				user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
				return user;
			}

			public User authenticate(Authentication authentication)
			{
				return getUserByName(((UsernamePasswordAuthentication) authentication).getUsername());
			}

			public String[] getAllUserNames()
			{
				return new String[0];
			}

			public void delete(String name)
			{
			}

			public void save(User user)
			{
			}

			public boolean doesExist(String name)
			{
				return true;
			}
		});
		factory.getFtplets().put("folders", new DefaultFtplet()
		{
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException
			{
				String path = session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath();
				new File(uploadDir, path).getParentFile().mkdirs();
				return super.onUploadStart(session, request);
			}
		});
		uploadDir.mkdirs();
		ftpServer = factory.createServer();
		ftpServer.start();
	}

	// ---------------------------------------------------------------- helpers

	private static Response file(Response response, String name, byte[] data)
	{
		response.header("Content-Disposition", "attachment; filename=" + name);
		response.header("Content-Type", "application/zip");
		response.body = data;
		return response;
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (Map.Entry<String, byte[]> e : entries.entrySet())
			{
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** Rows of a data file: comma-separated, lines starting with '#' skipped; none when the file is absent. */
	private List<String[]> rows(String name) throws IOException
	{
		List<String[]> rows = new ArrayList<>();
		File f = new File(dataDir, name);
		if (!f.isFile())
			return rows;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			rows.add(line.split(",", -1));
		}
		return rows;
	}

	/** The newest change time of the named files (of a folder: of its files). */
	private long modified(String... names)
	{
		long newest = 0;
		for (String n : names)
		{
			File f = new File(dataDir, n);
			File[] inner = f.listFiles();
			newest = Math.max(newest, inner != null ? newest(inner) : f.lastModified());
		}
		return newest;
	}

	private static long newest(File[] files)
	{
		long newest = 0;
		for (File f : files)
			newest = Math.max(newest, f.lastModified());
		return newest;
	}

	private static long number(String value)
	{
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The app's week number: whole weeks since Monday 1979-09-03 00:00 local time, plus one. */
	static int week()
	{
		Calendar start = Calendar.getInstance();
		start.set(1979, Calendar.SEPTEMBER, 3, 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		TimeZone zone = TimeZone.getDefault();
		long dst = !zone.useDaylightTime() || zone.inDaylightTime(new Date()) ? 0 : 3600000L;
		return (int) ((System.currentTimeMillis() - (start.getTimeInMillis() + dst)) / WEEK_MS + 1);
	}
}
