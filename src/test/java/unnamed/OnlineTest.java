package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The online layer against the server stand-in (stubs/server), started here on a free loopback
 * port: the game registers at start, renames, races a downloaded opponent for Elo and lists the
 * ratings table; and the wire form's rules.
 */
@RunWith(EmulatorSupport.class)
public class OnlineTest {
    private static Process server;
    private static int port;
    private static NetworkApi network;
    private static GameInitializer game;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/server/GameServerStub.java", Integer.toString(port)).inheritIO().start();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:" + port);
        EmulatorSupport.reset();
        game = new GameInitializer(null);
        game.start();
        network = (NetworkApi) GameApp.mainScreen.get(NetworkApi.class);
        lo account = (lo) GameApp.mainScreen.get(lo.class);
        if (account.getActiveTruck() == null) {
            account.giveStartingTruck();
        }
        for (int i = 0; i < 100 && NetworkApi.readUid() == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() {
        System.getProperties().remove(ServerClient.URL_PROPERTY);
        server.destroy();
    }

    /** Waits for the one result a background call hands its callback. */
    private static final class Result implements NameCallback {
        private Object value;
        private boolean done;

        public synchronized void onResult(Object result) {
            value = result;
            done = true;
            notifyAll();
        }

        synchronized Object get() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertTrue(done);
            return value;
        }
    }

    /** A race blob as lq writes it: the active truck and an empty event log. */
    private static byte[] playerRace() {
        Response race = new Response();
        race.write(((lo) GameApp.mainScreen.get(lo.class)).getActiveTruck());
        race.write(new Snapshot());
        return race.toBytes();
    }

    @Test
    public void gameRegistersAtStartAndRenameReachesTheServer() throws Exception {
        assertTrue(GameApp.resources.isReady());
        assertTrue(network.readName().startsWith("Player"));
        assertEquals(15, network.readName().length());

        assertTrue(network.changeName("Renamed_1"));
        for (int i = 0; i < 100 && !"Renamed_1".equals(network.readName()); i++) {
            Thread.sleep(100);
        }
        GetUserRequest request = new GetUserRequest();
        request.setPassword(GameApp.settings.getString("KEY_NETW_PASS", null));
        assertEquals("Renamed_1", UserService.getUserInfo(request).getName());

        try {
            UserService.registerUser("Renamed_1", Phase.FOUR, "EN");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getError() == ErrorCode.NAME_EXISTS);
        }
    }

    @Test
    public void faceToFaceOpponentIsDownloadedAndTheResultMovesElo() throws Exception {
        UserResponse rival = UserService.registerUser("Rival", Phase.FOUR, "DE");
        assertEquals(0, EloApi.uploadEloBattle(rival.getPassword(), 2, 800, 15000, playerRace()).getDeltaRate());

        Result download = new Result();
        lq.sendRequest(ValueConstants.secondaryValue, 2, 800, download);
        Response opponent = (Response) download.get();
        assertEquals("Rival", opponent.getTitle());
        assertEquals(rival.getUid(), opponent.getKey());
        assertNotNull(opponent.getDriver());

        Result upload = new Result();
        network.submitData(ValueConstants.secondaryValue, 2, 800, 14000, playerRace(), upload);
        RecordEntry elo = (RecordEntry) upload.get();
        assertTrue(elo.error == StatusCode.Success);
        assertEquals(1516, elo.rating);
        assertEquals(16, elo.ratingDiff);
        assertEquals("1484", SystemUtils.split(EloApi.fetchEloRate(rival.getUid()), "~")[2]);
    }

    @Test
    public void ratingsTableListsRatedPlayersWithThePlayerMarked() throws Exception {
        UserResponse other = UserService.registerUser("Leader", Phase.FOUR, "EN");
        EloApi.uploadEloBattle(other.getPassword(), 5, 1600, 9000, playerRace());
        Result download = new Result();
        lq.sendRequest(ValueConstants.secondaryValue, 5, 1600, download);
        download.get();
        Result upload = new Result();
        network.submitData(ValueConstants.secondaryValue, 5, 1600, 8000, playerRace(), upload);
        upload.get();

        Result table = new Result();
        ((RecordManager) GameApp.mainScreen.get(RecordManager.class)).requestItem(6, 1, table);
        Vector rows = (Vector) table.get();
        assertEquals(2, rows.size());
        RankEntry first = (RankEntry) rows.elementAt(0);
        RankEntry second = (RankEntry) rows.elementAt(1);
        assertEquals(1, first.position);
        assertTrue(Integer.parseInt(first.value) > Integer.parseInt(second.value));
        assertEquals(network.readName(), first.name);
        assertTrue(first.highlighted && !second.highlighted);
    }

    @Test
    public void tournamentTurnAgainstAServerGhostRaisesTheStage() throws Exception {
        TournamentManager tournament = (TournamentManager) GameApp.mainScreen.get(TournamentManager.class);
        Driver truck = ((lo) GameApp.mainScreen.get(lo.class)).getActiveTruck();
        int level = truck.getMaxLevel();
        UserResponse rival = UserService.registerUser("GhostDriver", Phase.FOUR, "GB");
        assertEquals(0, BattleService.reportResult(rival.getPassword(), 0, level - 1, 1600, 60000, playerRace()));

        Result ghost = new Result();
        tournament.startTournament2(truck, 1600, ghost);
        assertEquals("GhostDriver", ((Response) ghost.get()).getTitle());
        ((dh) GameApp.mainScreen.get(dh.class)).start(truck, null);
        tournament.sendTournamentRecord2(truck, 1600, true);
        for (int i = 0; i < 100 && tournament.getStoredTime(level, 1600) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tournament.getStoredTime(level, 1600));
        assertEquals(0, tournament.getPreviousTime(level, 1600));
    }

    @Test
    public void userCommandsFromTheServerAreApplied() throws Exception {
        ServerClient.call(null, null, "addCommands", new String[]{"user_commands", "name=" + network.readName(), "add_credits=300", "add_nitrous=2"});
        int money = lo.getMoney();
        int nitro = lo.getNitro();
        Bootstrap.init();
        for (int i = 0; i < 100 && lo.getMoney() == money; i++) {
            Thread.sleep(100);
            game.update(100);
        }
        assertEquals(money + 300, lo.getMoney());
        assertEquals(nitro + 2, lo.getNitro());
    }

    @Test
    public void missingOpponentAndStoppedServerReachTheGameAsApiException() {
        try {
            EloApi.fetchBasicBattle(GameApp.settings.getString("KEY_NETW_PASS", null), 7, 400);
            fail();
        } catch (ApiException e) {
            assertTrue(e.getError() == ErrorCode.NOT_FOUND);
        }
        System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:1");
        try {
            ServerTimeFetcher.getServerTime();
            fail();
        } catch (ApiException e) {
            assertTrue(e.getError() == ErrorCode.SERVER_CONNECTION_FAILED);
            assertFalse(GameApp.resources.isAvailable());
        } finally {
            System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:" + port);
        }
        // the next call that gets through puts the game back online
        ServerTimeFetcher.getServerTime();
        assertTrue(GameApp.resources.isAvailable());
    }

    @Test
    public void structRoundTripSkipsUnknownFields() throws Exception {
        ByteArrayOutputStream known = new ByteArrayOutputStream();
        Context out = new BinaryContext(new StreamTransport(known), false, true);
        out.writeFieldBegin(new PackedValue("battleType", (byte) 8, (short) 1));
        out.writeI32(1);
        out.writeFieldBegin(new PackedValue("race", (byte) 11, (short) 2));
        out.writeBinary(new byte[]{4, 5});
        out.writeFieldBegin(new PackedValue("name", (byte) 11, (short) 3));
        out.writeString("Ghost");
        byte[] head = known.toByteArray();

        // an unknown list field, and a known id with the wrong type, both before the stop
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(head);
        Context extra = new BinaryContext(new StreamTransport(wire), false, true);
        extra.writeFieldBegin(new PackedValue("future", (byte) 15, (short) 9));
        extra.writeByte((byte) 8);
        extra.writeI32(2);
        extra.writeI32(100);
        extra.writeI32(200);
        extra.writeFieldBegin(new PackedValue("uid", (byte) 8, (short) 4));
        extra.writeI32(42);
        extra.writeFieldStop();

        BattleResponse battle = new BattleResponse();
        new ResponseParser().parseInto(battle, wire.toByteArray());
        assertEquals("Ghost", battle.getName());
        assertFalse(battle.isUidSet());

        byte[] again = new PacketSerializer().serialize(battle);
        byte[] expected = new byte[head.length + 1];
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, again);

        try {
            new ResponseParser().parseInto(new BattleResponse(), new byte[]{11, 0, 2, 0, 0, 0, 9, 1});
            fail();
        } catch (ReadException e) {
            // a reply cut short is a parse error, not a half-read struct
        }
    }
}
