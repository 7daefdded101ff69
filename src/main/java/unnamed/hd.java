/*
 * Tracks career progress. Stages and their levels are read from a bundled resource through an
 * XorCryptInputStream, and each level's best result is kept in settings under a "stage_level" key.
 * updateStageLevels and updateUnlockedStages turn those stored values into level order states: 2
 * for a won level, 1 for the level after a won one or the opening level of an unlocked stage, and
 * 0 otherwise. When a career race reward arrives, onResult stores the result, recomputes the
 * states and fires events. The query methods derive status, scores and percentages from those
 * states and priorities.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class hd extends BaseApi implements CareerListener {
	/**
	 * Event names are prefixed with the runtime class name, so they are distinct from other
	 * classes' events.
	 */
	private static String className = loadClass("unnamed.hd").getName();
	private static String firstTimeWinEvent = className + "EVENT_CAREER_LEVEL_FIRST_TIME_WIN";
	public static final String levelCompleteEvent = className + "EVENT_CAREER_LEVEL_COMPLETE";
	public static final String stageCompleteEvent = className + "EVENT_CAREER_STAGE_COMPLETE";
	
	/**
	 * One SortedEntryList per stage read from the resource. Its StreamRecord levels get their
	 * order and priority recomputed from settings.
	 */
	private final Vector stages = new Vector();
	
	/**
	 * Returns 2 when the stage's last level is won, 3 when its first level has order 0, 1 when the
	 * first level has any stored result (a loss is stored as -1), and 0 otherwise. Completion is
	 * tested first, so a finished stage never reports 3.
	 */
	public final int getStatus(CareerLocation location) {
		if (isComplete(location)) return 2;
		
		boolean locked = ((StreamRecord) ArrayUtils.firstOrNull(findStage(CareerLocation.idOf(location)).getEntries())).getOrder() == 0;
		
		if (locked) return 3;
		
		boolean star = getStoredStars((StreamRecord) ArrayUtils.firstOrNull(findStage(CareerLocation.idOf(location)).getEntries())) != -5;
		
		if (star) return 1;
		
		return 0;
	}
	
	/**
	 * RaceRewardCalculator is attached before loading. onResult handles its rewardCalculatedEvent.
	 */
	protected final void onStart() {
		this.attach(loadClass("unnamed.RaceRewardCalculator"));
		this.loadData();
	}
	
	public final void loadData() {
		byte data[];
		if ((data = SystemUtils.readResource("career_stock.binary")) != null) {
			try {
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				XorCryptInputStream decrypted = new XorCryptInputStream(stream, "betaKeyCareerCry2");
				DataInputStream din = new DataInputStream(decrypted);
				
				// The leading int is read and then ignored.
				din.readInt();
				
				this.stages.removeAllElements();
				int stageCount = din.readInt();
				
				for (int i = 0; i < stageCount; i++) {
					int stageId = din.readInt();
					CareerLocation location = CareerLocation.fromId(stageId);
					
					// Ids with no CareerLocation add no stage. Any read exception is swallowed,
					// and the stages read so far are kept.
					if (location != null) {
						SortedEntryList stage = new SortedEntryList(stageId, din);
						this.stages.addElement(stage);
					}
				}
				
				din.close();
				stream.close();
			} catch (Exception e) { }
		}
		// Sorting fixes which stage counts as another's predecessor when updateUnlockedStages
		// walks the vector.
		ArrayUtils.sortVector(this.stages);
		
		this.updateAllStages();
		
		try {
			// When this app property is present, every level is marked won at load.
			if (DragRacing4x4.instance.getAppProperty("DR4x4-unlock-career") != null) {
				this.completeAllLevels(false);
			}
		} catch (Exception e) {
		}
	}
	
	private void updateAllStages() {
		int size = this.stages.size();
		for (int i = 0; i < size; i++) {
			SortedEntryList stage = (SortedEntryList) this.stages.elementAt(i);
			this.updateStageLevels(stage);
		}
		
		// Levels must be recomputed before unlocking, because the unlock test reads each previous
		// stage's last order.
		this.updateUnlockedStages();
	}
	
	private void updateUnlockedStages() {
		SortedEntryList previous = null;
		int size = this.stages.size();
		
		for (int i = 0; i < size; i++) {
			SortedEntryList stage = (SortedEntryList) this.stages.elementAt(i);
			StreamRecord lvl = (StreamRecord) ArrayUtils.firstOrNull(stage.getEntries());
			
			// A stage's first level moves from 0 to 1 when it belongs to the first stage or the
			// previous stage's last level is won. An order of 1 or 2 is left unchanged.
			if (lvl.getOrder() == 0 && 
					(previous == null || ((StreamRecord) ArrayUtils.lastOrNull(previous.getEntries())).getOrder() == 2)) {
				lvl.setOrder(1);
			}
			previous = stage;
		}
	}
	
	public final void onResult(Property property) {
		super.onResult(property);
		
		if (property.hasName(RaceRewardCalculator.rewardCalculatedEvent)) {
			dy race = (dy) GameApp.registry.get(loadClass("unnamed.dy"));
			RaceScore scores = (RaceScore) property.getValue(0);
			// Only career races change stored progress.
			if (race.getTarget() == ShortValues.CAREER) {
				int stageId = race.getLevel();
				int levelId = race.getRaceId();
				// A loss gives -1. That still beats the default -5, so the level is recorded as
				// played.
				int stars = -1;
				if (scores.isWon()) {
					stars = scores.countStars();
				}
				
				boolean done = scores.isWon();
				
				boolean lastLevel = this.isLastLevel(stageId, levelId);
				
				String key = stageId + "_" + levelId;
				int storedStars;
				// Only a better result is stored. The key is "stage_level", the same form as
				// levelKey.
				if ((storedStars = GameApp.settings.getByte(key, (byte) -5)) < stars) {
					GameApp.settings.putByte(key, (byte) stars);
				}
				
				// A first win means winning when the earlier stored value was -5 or -1. The
				// payload is levelId, levelId + 100 and whether this is the stage's last level.
				if (done && storedStars < stars && 
						(storedStars == -5 || storedStars == -1)) {
					this.fireEvent(firstTimeWinEvent, 
							new Object[] { new Integer(levelId), new Integer(levelId + 100), lastLevel ? Boolean.TRUE : Boolean.FALSE });
				}
				
				// Only the raced stage is recomputed, but unlocking runs over every stage so that
				// the next one can open.
				this.updateStageLevels(this.findStage(stageId));
				this.updateUnlockedStages();
				
				int totalScore = this.getTotalScore();
				// Fired for losses too, in which case stars is -1.
				this.fireEvent(hd.levelCompleteEvent, new Object[] { new Integer(stageId), new Integer(levelId), new Integer(stars), new Integer(totalScore) });
				
				if (lastLevel && done) {
					this.fireEvent(stageCompleteEvent, CareerLocation.fromId(stageId));
				}
			}
		}
	}
	
	private void updateStageLevels(SortedEntryList stage) {
		int previous = 0;
		Vector levels = stage.getEntries();
		
		int size = levels.size();
		for (int i = 0; i < size; i++) {
			StreamRecord lvl = (StreamRecord) levels.elementAt(i);
			int score = this.getStoredStars(lvl);
			
			// The raw stored value becomes the priority that getStageScore sums.
			lvl.setPriority(score);
			
			// Stored values 3, -1, -5 give orders 2, 1, 0. Only a level right after a won level
			// gets 1.
			lvl.setOrder(previous = score != -5 && score != -1 ? 2 : (previous == 2 ? 1 : 0));
		}
	}
	
	private int getStoredStars(StreamRecord record) {
		return GameApp.settings.getByte(levelKey(record), (byte) -5);
	}
	
	private static String levelKey(StreamRecord record) {
		return record.getLocationId() + "_" + record.getId();
	}
	
	/**
	 * A stage counts as complete when its last level has order 2.
	 */
	public final boolean isComplete(CareerLocation location) {
		SortedEntryList stage = this.findStage(CareerLocation.idOf(location));
		return ((StreamRecord) ArrayUtils.lastOrNull(stage.getEntries())).getOrder() == 2;
	}

	/**
	 * Returns the first level that is not won. Returns null when every level is won or location is
	 * null.
	 */
	public final StreamRecord getNextLevel(CareerLocation location) {
		if (location == null) return null;
		
		SortedEntryList stage = this.findStage(CareerLocation.idOf(location));
		Vector levels = stage.getEntries();
		
		for (int i = 0, size = levels.size(); i < size; i++) {
			StreamRecord level = (StreamRecord) levels.elementAt(i);
			if (level.getOrder() != 2) return level;
		}
		
		return null;
	}
	
	public final CareerLocation getFirstIncomplete() {
		for (int i = 0; i < CareerLocation.locations.length; i++) {
			CareerLocation location = CareerLocation.locations[i];
			if (!this.isComplete(location)) return location;
		}
		return null;
	}

	public final int getLevelCount(CareerLocation location) {
		return this.findStage(CareerLocation.idOf(location)).getEntries().size();
	}
	
	public final int getCompletedLevels(CareerLocation location) {
		int found = 0;
		
		SortedEntryList stage = this.findStage(CareerLocation.idOf(location));
		Vector levels = stage.getEntries();
		
		// Counts only the leading run of won levels. Orders 2, 2, 1, 0 give 2.
		for (int i = 0, size = levels.size(); i < size && ((StreamRecord) levels.elementAt(i)).getOrder() == 2; i++) found++;
		
		return found;
	}
	
	/**
	 * Three stars per level, the same maximum that isAllPerfect checks against.
	 */
	public final int getMaxScore(CareerLocation location) {
		return this.getLevelCount(location) * 3;
	}
	
	public final int getTotalScore() {
		int total = 0;
		for (int i = 0; i < CareerLocation.locations.length; i++) {
			total += this.getStageScore(CareerLocation.locations[i]);
		}
		return total;
	}
	
	public final int getStageScore(CareerLocation location) {
		int score = 0;
		
		SortedEntryList stage = this.findStage(CareerLocation.idOf(location));
		Vector levels = stage.getEntries();
		
		for (int i = 0, size = levels.size(); i < size; i++) {
			StreamRecord level = (StreamRecord) levels.elementAt(i);
			score += level.getPriority();
		}
		
		return score;
	}
	
	public final boolean isAllPerfect() {
		for (int i = 0; i < CareerLocation.locations.length; i++) {
			CareerLocation location = CareerLocation.locations[i];
			if (this.getLevelCount(location) * 3 != this.getStageScore(CareerLocation.locations[i])) {
				return false;
			}
		}
		return true;
	}
	
	public final int getCompletionPercent() {
		int total = 0;
		
		for (int i = 0; i < CareerLocation.locations.length; i++) {
			CareerLocation location = CareerLocation.locations[i];
			total += (int) ((float) this.getCompletedLevels(location) / this.getLevelCount(location) * 100.0F);
		}
		
		// Each stage's percent is truncated first. Stages at 1 of 3 and 3 of 3 give 33 + 100 =
		// 133, then 133 / 200 * 100 = 66.5, which truncates to 66.
		return (int) ((float) total / (100 * CareerLocation.locations.length) * 100.0F);
	}

	/**
	 * The level index comes from the registered dy's race id. Only the stage is passed in.
	 */
	public static String getLevelTitle(int stageId) {
		ByteUtil descriptor = CareerLocation.fromId(stageId).descriptor;
		// The race id modulo 100, minus 1, gives a zero-based index, so race id 203 gives 2.
		int levelIndex = ((dy) GameApp.registry.get(loadClass("unnamed.dy"))).getRaceId() % 100 - 1;
		return GameApp.strings.getString(descriptor.stageNameIds[levelIndex]);
	}
	
	public static String getStageSubtitle(int stageId) {
		ByteUtil descriptor = CareerLocation.fromId(stageId).descriptor;
		return descriptor.label;
	}
	
	/**
	 * Compares levelId with the id of the stage's final entry.
	 */
	public final boolean isLastLevel(int stageId, int levelId) {
		SortedEntryList stage = this.findStage(stageId);
		if (levelId == stage.getEntry(stage.getEntries().size() - 1).getId()) return true;
		return false;
	}
	
	/**
	 * Linear search by groupId. Returns null when no stage matches.
	 */
	public final SortedEntryList findStage(int id) {
		int size = this.stages.size();
		for (int i = 0; i < size; i++) {
			SortedEntryList stage = (SortedEntryList) this.stages.elementAt(i);
			if (stage.groupId == id) return stage;
		}
		return null;
	}
	
	private void completeAllLevels(boolean flag) {
		for (int i = 0; i < CareerLocation.locations.length; i++) {
			SortedEntryList stage = this.findStage(CareerLocation.idOf(CareerLocation.locations[i]));
			Vector levels = stage.getEntries();
			
			for (int j = 0; j < levels.size(); j++) {
				StreamRecord level = (StreamRecord) levels.elementAt(j);
				// Storing 1 makes updateStageLevels treat the level as won, giving it order 2 and
				// priority 1.
				GameApp.settings.putByte(levelKey(level), (byte) 1);
			}
			
			this.updateAllStages();
		}
	}
	
	/**
	 * A missing class becomes a NoClassDefFoundError carrying the original message.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
