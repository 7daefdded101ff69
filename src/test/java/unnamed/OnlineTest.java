/*
 * Exercises the game's online features against a server process launched from a Java source file
 * on a free loopback port, fed a temporary copy of the seed state. A class-level setup starts the
 * server and the game once and shares the game, the network service, the active truck and the
 * reward state among all tests, so each test sees what earlier ones left on the server. The tests
 * cover renaming, face-to-face, tournament, timed and blind races, parsing a ratings page,
 * commands from the server, and how connection failures reach the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The online races and calls against the server stand-in (stubs/server), started here on a free
 * loopback port with the README's seed: another player's races at every level and distance. The
 * game registers at start, renames, races the downloaded races and lists the ratings table.
 */
@RunWith(EmulatorSupport.class)
public class OnlineTest {
    private static Process server;
    private static int port;
    private static NetworkApi network;
    private static GameInitializer game;
    private static dy race;
    private static Driver truck;
    private static RaceScore score;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
        // can bind that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        File state = File.createTempFile("server-state", null);
        state.deleteOnExit();
        // The server is given a temporary copy, so the seed file itself stays unchanged across
        // runs.
        Files.copy(new File("stubs/server/seed-state").toPath(), state.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Launches the server source with the same java binary as the tests, since a single-file
        // source program can be run directly; inheritIO puts its output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/server/GameServerStub.java", Integer.toString(port), state.getPath()).inheritIO().start();
        // Retries a connection every 200 ms until the server accepts. After 30 s it rethrows the
        // last failure.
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
        // Set before startGame, because the game takes its server address from this property when
        // it starts.
        System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:" + port);
        game = EmulatorSupport.startGame();
        network = (NetworkApi) GameApp.registry.get(NetworkApi.class);
        race = (dy) GameApp.registry.get(dy.class);
        truck = ((lo) GameApp.registry.get(lo.class)).getActiveTruck();
        score = ((RaceRewardCalculator) GameApp.registry.get(RaceRewardCalculator.class)).getRewardState();
        // Waits up to 10 s for the uid that registration stores. If none arrives the loop just
        // ends, and the first assertion that needs it fails.
        for (int i = 0; i < 100 && NetworkApi.readUid() == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() {
        // Removing the property keeps later classes in this JVM from using the address of a server
        // that is about to stop.
        System.getProperties().remove(ServerClient.URL_PROPERTY);
        server.destroy();
    }

    /** Waits for the one result a background call hands its callback. */
    private static final class Result implements NameCallback {
        /**
         * Both fields are guarded by the instance lock; done tells a null result apart from no
         * result yet.
         */
        private Object value;
        private boolean done;

        public synchronized void onResult(Object result) {
            value = result;
            done = true;
            notifyAll();
        }

        synchronized Object get() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Wakes every 100 ms and gives up after 10 s, after which the assertion fails if no
            // callback has arrived.
            while (!done && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertTrue(done);
            return value;
        }
    }

    @Test
    public void gameRegistersAtStartAndRenameReachesTheServer() throws Exception {
        assertTrue(GameApp.connection.isReady());
        assertTrue(network.readName().startsWith("Player"));
        // A generated name is "Player" followed by nine more characters, 15 in all.
        assertEquals(15, network.readName().length());

        assertTrue(network.changeName("Renamed_1"));
        // The stored name may change only after changeName returns, so the test polls up to 10 s
        // for it.
        for (int i = 0; i < 100 && !"Renamed_1".equals(network.readName()); i++) {
            Thread.sleep(100);
        }
        GetUserRequest request = new GetUserRequest();
        // The lookup uses the password the game saved, so the name it checks is the one the server
        // holds.
        request.setPassword(GameApp.settings.getString("KEY_NETW_PASS", null));
        assertEquals("Renamed_1", UserService.getUserInfo(request).getName());
    }

    @Test
    public void aLostFaceToFaceRaceKeepsTheServersEloAndTheRatingsTableShowsIt() throws Exception {
        // as the race select screen's race button starts it
        race.startWithTruck(ShortValues.FACE_TO_FACE, 400, null, null);
        EmulatorSupport.race(game, false);
        assertEquals("DustDevil", race.getTitle());
        lq records = (lq) GameApp.registry.get(lq.class);
        // The rating is stored in the background, and a negative value means none has arrived yet,
        // so the test polls up to 10 s.
        for (int i = 0; i < 100 && records.getOnlineRating(truck) < 0; i++) {
            Thread.sleep(100);
        }
        String kept = Integer.toString(records.getOnlineRating(truck));
        // The server's Elo answer is a "~"-separated list indexed from 0, so the rating for level
        // n is at index n - 1.
        assertEquals(kept, SystemUtils.split(EloApi.fetchEloRate(NetworkApi.readUid()), "~")[truck.getMaxLevel() - 1]);
        assertTrue(records.getLocalDiff(truck) < 0);

        // the ratings table of the truck's level: the winner, then the player, marked
        Result table = new Result();
        ((RecordManager) GameApp.registry.get(RecordManager.class)).requestItem(truck.getMaxLevel(), 1, table);
        Vector rows = (Vector) table.get();
        assertEquals(2, rows.size());
        RankEntry mine = (RankEntry) rows.elementAt(1);
        assertEquals(network.readName(), mine.name);
        assertEquals(kept, mine.value);
        assertTrue(mine.highlighted && !((RankEntry) rows.elementAt(0)).highlighted);
    }

    @Test
    public void aRatingsPageFindsAOneCharacterLastFieldAndGivesNullPastItsRows() {
        DelimitedText page = new DelimitedText();
        page.setText("Ann~1500~GB~9~~Bo~1400~US~8");
        // The empty field between "9" and "Bo" ends a row: row 0 is Ann~1500~GB~9 and row 1 is
        // Bo~1400~US~8. Segment 3 of row 1 is therefore the one-character "8", and row 2 does not
        // exist.
        assertEquals("8", page.getSegment(1, 3));
        assertNull(page.getSegment(2, 1));
    }

    @Test
    public void aTournamentTurnThatBeatsTheServersGhostRaisesTheStage() throws Exception {
        // another player's slow turn: a truck that never shifts, 60 s
        UserResponse rival = UserService.registerUser("GhostDriver", Phase.FOUR, "GB");
        Response slow = new Response();
        slow.write(truck);
        slow.write(new Snapshot());
        int level = truck.getMaxLevel();
        // The truck and an empty Snapshot make up the turn's payload, reported as 1600 m in 60000
        // ms at level - 1.
        assertEquals(0, BattleService.reportResult(rival.getPassword(), 0, level - 1, 1600, 60000, slow.toBytes()));

        race.startWithTruck(ShortValues.TOURNAMENT, 1600, truck, null);
        EmulatorSupport.race(game, true);
        assertEquals("GhostDriver", race.getTitle());
        TournamentManager tournament = (TournamentManager) GameApp.registry.get(TournamentManager.class);
        // The stage is raised in the background, so the test polls up to 10 s while it still reads
        // 0, then expects 1 with a previous stage of 0.
        for (int i = 0; i < 100 && tournament.getStage(level, 1600) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tournament.getStage(level, 1600));
        assertEquals(0, tournament.getPreviousStage(level, 1600));
    }

    @Test
    public void aTournamentWithAllTenTurnsDoneShowsItCompleted() throws Exception {
        int level = truck.getMaxLevel();
        TournamentManager tournament = (TournamentManager) GameApp.registry.get(TournamentManager.class);
        // Stores a count of 10 under the 400 m key of the truck's level before the screen is
        // built.
        TournamentManager.storeValueFor(tournament, TournamentManager.buildLevelKeyFor(tournament, level, 400), 10);
        // the track and the first distance kept from before: the panel opens at once
        GameApp.settings.put("tournament_location", new Integer(level));
        GameApp.settings.put("tournament_locationS", new Integer(0));
        TournamentScreen screen = new TournamentScreen();
        screen.init();
        // With the kept track and distance index 0, init fills detailPanel, so it can be read
        // immediately.
        Object panel = EmulatorSupport.field(TournamentScreen.class, screen, "detailPanel");
        String text = (String) EmulatorSupport.field(TextLabel.class, panel, "text");
        assertTrue(text, text.endsWith(GameApp.strings.getString((short) 77).toUpperCase()));
        screen.release();
    }

    @Test
    public void aTimedRaceIsRunInTheOpponentsTruckAndTheNextWaitsOrCostsFuel() throws Exception {
        // the timed race's button, the career intro seen before
        GameApp.settings.put("CurrentRace", new Integer(6));
        GameApp.settings.put("career_popup", Boolean.TRUE);
        RaceSelectScreen screen = new RaceSelectScreen();
        screen.init();
        // fire: the timed race panel, then its race button
        screen.onKeyPressed(8);
        screen.onKeyPressed(8);
        EmulatorSupport.race(game, true);
        // The timed race uses a Driver other than the active truck, and that Driver has the
        // opponent's car id.
        assertFalse(race.getTruck() == truck);
        assertEquals(race.getOpponent().getCarId(), race.getTruck().getCarId());
        screen.release();

        // the race button now offers to race before the wait is over, for 5 fuel
        ((lo) GameApp.registry.get(lo.class)).addFuel(5);
        int fuel = lo.getFuel();
        screen = new RaceSelectScreen();
        screen.init();
        screen.onKeyPressed(8);
        screen.onKeyPressed(8);
        // This time the second fire press shows a popup instead of starting; a third press accepts
        // it and takes 5 fuel.
        assertTrue(EmulatorSupport.field(RaceSelectScreen.class, screen, "popup") != null);
        screen.onKeyPressed(8);
        assertEquals(fuel - 5, lo.getFuel());
        screen.release();
    }

    @Test
    public void aBlindRaceAgainstADownloadedRacePaysDouble() throws Exception {
        race.startWithTruck(ShortValues.BLIND, 800, null, null);
        EmulatorSupport.race(game, true);
        assertEquals("DustDevil", race.getTitle());
        // Worked case: at level 3, 800 / 4 × 3 × 2 = 1200 on a win, and a quarter of that, 300, on
        // a loss.
        int money = 800 / 4 * truck.getMaxLevel() * 2;
        assertEquals(score.isWon() ? money : money / 4, score.getBaseScore());
    }

    @Test
    public void userCommandsFromTheServerAreApplied() throws Exception {
        // Queues commands on the server for this player's name. After Bootstrap.init, the loop
        // advances the game 100 ms per try for up to 10 s until the money changes.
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
    public void missingOpponentAndStoppedServerReachTheGameAsApiException() throws Exception {
        try {
            // No opponent exists for level 9 at 400 m, so the call must end in NOT_FOUND rather
            // than return.
            EloApi.fetchBasicBattle(GameApp.settings.getString("KEY_NETW_PASS", null), 9, 400);
            fail();
        } catch (ApiException e) {
            assertTrue(e.getError() == ErrorCode.NOT_FOUND);
        }
        // Nothing listens on loopback port 1 here, so calls fail to connect and the game marks
        // itself unavailable.
        System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:1");
        try {
            ServerTimeFetcher.getServerTime();
            fail();
        } catch (ApiException e) {
            assertTrue(e.getError() == ErrorCode.SERVER_CONNECTION_FAILED);
            assertFalse(GameApp.connection.isAvailable());
            // a race upload that fails there still answers its callback, with null
            Result sent = new Result();
            network.sendQuickBattle(ValueConstants.basicBattle, 0, 400, 30000, new byte[1], sent);
            assertEquals(null, sent.get());
        } finally {
            // Restores the real port even when an assertion fails, so later tests in this shared
            // class still reach the server.
            System.setProperty(ServerClient.URL_PROPERTY, "http://127.0.0.1:" + port);
        }
        // the next call that gets through puts the game back online
        ServerTimeFetcher.getServerTime();
        assertTrue(GameApp.connection.isAvailable());
    }
}
