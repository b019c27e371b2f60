package app.messaging;

/**
 * Login and account recovery data sent to the sync server: the collector's ID and password, the
 * device ID, and the e-mail, last name and login ID of a forgot-ID / forgot-password request.
 */
public class DeviceInfo
{
	/** the collector (employee) ID */
	public String collectorId;
	/** the device ID (IMEI or generated UUID) */
	public String deviceId;
	/** the password as typed */
	public String password;
	/** the collector's e-mail (account recovery) */
	public String email;
	/** the collector's last name (account recovery) */
	public String lastName;
	/** the login ID (forgot password) */
	public String loginId;
}
