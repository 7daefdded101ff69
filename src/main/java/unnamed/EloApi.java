package unnamed;

/**
 * An API for interacting with the remote server for the Elo and basic
 * quick battles.
 */
public final class EloApi {
	/**
	 * The client the application uses to interact with the remote server
	 */
	private final static ServerClient client = new ServerClient();
	
	/**
	 * Downloads a remote Elo battle.
	 * 
	 * @param password Sent as the password parameter
	 * @param level Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @throws ApiException
	 */
	public static BattleResponse fetchEloBattle(String password, 
				int level, int distance) throws ApiException {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level, 
				"distance=" + distance});
		
		try {
			// And parse the obtained messages
			BattleResponse response = new BattleResponse();
			// A parse failure surfaces as ApiException, without the underlying cause.
			new ResponseParser().parseInto(response, data);

			// And return the response to the client
			return response;
		} catch (ParseException e) {
			throw new ApiException();
		}
	}

	/**
	 * Uploads an Elo battle packet for this user to the server.
	 * 
	 * @param password Sent as the password parameter
	 * @param level Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @param time Sent as the time parameter
	 * @param data Packet to upload
	 * @throws ApiException
	 */
	public static UpdateResult uploadEloBattle(String password, 
			int level, int distance, int time, byte[] data) throws ApiException {
		// Leftover debug dump of the packet; the text is discarded
		int count = 0;
		String line = "";
		for (int i = 0; i < data.length; i++) {
			line = line + data[i] + ", ";
			if (++count == 32) {
				line = "";
				count = 0;
			}
		}
		// Same parameters as fetchEloBattle, plus time; the packet is sent as the request body.
		byte[] reply = ServerClient.call(client, data, "setEloBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level, 
				"distance=" + distance, "time=" + time });

		try {
			UpdateResult result = new UpdateResult();
			new ResponseParser().parseInto(result, reply);

			return result;
		} catch (ParseException e) {
			throw new ApiException();
		}
	}

	/**
	 * Fetches the Elo top list.
	 * 
	 * @param password Sent as the password parameter
	 * @param level Sent as the level parameter
	 * @return The server's response as text
	 */
	public static String fetchEloTop(String password, 
			int level) {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloTop", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level });
			
		// Decoded with the platform's default charset.
		return new String(data);
	}

	/**
	 * Same request as fetchEloTop, but through getEloCountryTop; the body comes back as text.
	 */
	public static String fetchEloCountryTop(String password, 
			int level) {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloCountryTop", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level });
			
		return new String(data);
	}
	
	/**
	 * Unlike the other calls, the id is sent as uid rather than password, and no level is given.
	 */
	public static String fetchEloRate(String uid) {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloRate", 
				new String[] {
				"quick_battles", "version=2",
				"uid=" + uid });
			
		return new String(data);
	}
	
	/**
	 * Downloads a basic battle.
	 * 
	 * @param password Sent as the password parameter
	 * @param level Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @throws ApiException
	 */
	public static BattleResponse fetchBasicBattle(String password, 
			int level, int distance) throws ApiException {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getBasicBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level, 
				"distance=" + distance });

		try {
			// And parse the obtained messages
			BattleResponse response = new BattleResponse();
			new ResponseParser().parseInto(response, data);

			// And return the response to the client
			return response;
		} catch (ParseException e) {
			throw new ApiException();
		}
	}
	
	/**
	 * Uploads a basic battle packet for this user to the server.
	 * 
	 * @param password Sent as the password parameter
	 * @param level Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @param time Sent as the time parameter
	 * @param data Packet to upload
	 */
	public static void uploadBasicBattle(String password, 
			int level, int distance, int time, byte[] data) {
		// The server's reply is discarded, so callers learn nothing about the outcome of the
		// upload.
		ServerClient.call(client, data, "setBasicBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + password, "level=" + level, 
				"distance=" + distance, "time=" + time});
	}	
}
