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
	 * @param uid Sent as the password parameter
	 * @param distance Sent as the level parameter
	 * @param mode Sent as the distance parameter
	 * @throws ApiException
	 */
	public static BattleResponse fetchEloBattle(String uid, 
				int distance, int mode) throws ApiException {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + distance, 
				"distance=" + mode});
		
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
	 * @param uid Sent as the password parameter
	 * @param distance Sent as the level parameter
	 * @param mode Sent as the distance parameter
	 * @param time Sent as the time parameter
	 * @param data Packet to upload
	 * @throws ApiException
	 */
	public static UpdateResult uploadEloBattle(String uid, 
			int distance, int mode, int time, byte[] data) throws ApiException {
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
		byte[] stuff = ServerClient.call(client, data, "setEloBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + distance, 
				"distance=" + mode, "time=" + time });

		try {
			UpdateResult result = new UpdateResult();
			new ResponseParser().parseInto(result, stuff);

			return result;
		} catch (ParseException e) {
			throw new ApiException();
		}
	}

	/**
	 * Fetches the Elo top list.
	 * 
	 * @param uid Sent as the password parameter
	 * @param distance Sent as the level parameter
	 * @return The server's response as text
	 */
	public static String fetchEloTop(String uid, 
			int distance) {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloTop", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + distance });
			
		// Decoded with the platform's default charset.
		return new String(data);
	}

	/**
	 * Same request as fetchEloTop, but through getEloCountryTop; uid and distance go as password
	 * and level, and the body comes back as text.
	 */
	public static String fetchEloCountryTop(String uid, 
			int distance) {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getEloCountryTop", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + distance });
			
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
	 * @param uid Sent as the password parameter
	 * @param mode Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @throws ApiException
	 */
	public static BattleResponse fetchBasicBattle(String uid, 
			int mode, int distance) throws ApiException {
		// Response body from the server
		byte[] data = ServerClient.call(client, null, "getBasicBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + mode, 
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
	 * @param uid Sent as the password parameter
	 * @param mode Sent as the level parameter
	 * @param distance Sent as the distance parameter
	 * @param time Sent as the time parameter
	 * @param data Packet to upload
	 */
	public static void uploadBasicBattle(String uid, 
			int mode, int distance, int time, byte[] data) {
		// The server's reply is discarded, so callers learn nothing about the outcome of the
		// upload.
		ServerClient.call(client, data, "setBasicBattle", 
				new String[] {
				"quick_battles", "version=2",
				"password=" + uid, "level=" + mode, 
				"distance=" + distance, "time=" + time});
	}	
}
