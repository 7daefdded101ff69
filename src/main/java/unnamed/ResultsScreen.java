/*
 * Shows race results in a 400 by 240 layout: player stats on the left, an optional rival panel on
 * the right, earnings with a total, bonus lines and queued award popups. init loads assets and
 * calls setupResults with the last result from rewards. While that result is not valid,
 * setupResults returns early and leaves resultType null, so paint keeps retrying it and draws an
 * animated waiting indicator. Once resultType is set, paint draws the labels setupResults built,
 * and pointer and key input reach the continue button. onAction picks the next screen, and release
 * frees the images and labels that were created.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.Assets;
import com.telrilin.dragracing.Drawing;

public class ResultsScreen implements GameScreen2, ActionListener {

	private dy session;
	private final cj rewards;
	private final kd achievements;
	private final ch tournaments;

	private Image background;
	private Image badgeIcon;
	private MenuButton continueButton;
	private TextLabel headerBar;

	private TextLabel carLabel;
	private TextLabel statusLabel;
	private TextLabel reactionLabel;
	private TextLabel reactionValue;
	private TextLabel rivalCarName;
	private TextLabel rivalStatusLabel;
	private TextLabel rivalReactionLabel;
	private TextLabel rivalReactionValue;
	private TextLabel speedLabel;
	private TextLabel speedValue;
	private TextLabel accelLabel;
	private TextLabel accelValue;
	private TextLabel gearLabel;
	private TextLabel gearValue;

	private TextLabel dragTimeLabel;
	private TextLabel prizeLabel;
	private String dragTimeText;
	private String prizeText;
	private String totalText;
	private String bonusText;
	private String firstBonusText;
	private String secondBonusText;
	/**
	 * Number of filled slots among the three stars drawn in paint.
	 */
	private int stars;

	private Racer playerPanel;
	private Racer rivalPanel;
	/**
	 * Null until setupResults sees a valid result; paint, pointer and key handling all branch on
	 * it.
	 */
	private Object resultType;
	/**
	 * True only when the result has a reaction and is a win; it swaps panel colours and the player
	 * and rival status strings.
	 */
	private boolean isWinner;
	/**
	 * Y just below the header bar, shared by the top rows of both panels.
	 */
	private int panelTop;

	/**
	 * Grows only while waiting for a result and drives the arrow animation.
	 */
	private long elapsedTime;
	/**
	 * Cleared and refilled by each formatTime call.
	 */
	private StringBuffer timeBuffer;

	private int awardY;
	private int awardHeight;
	private Award currentAward;
	private Vector awardLines;
	private TextLabel awardTitle;
	/**
	 * Milliseconds the current popup has left; 0 means no popup, which lets paint pop the next
	 * award.
	 */
	private long awardTimer;
	/**
	 * Taken from achievements in init; the badge image is loaded only when this stack is
	 * non-empty.
	 */
	private Stack pendingAwards;

	/**
	 * Four bytes per badge, passed to drawRegion as source x, y, width and height, found at
	 * badgeIndex times 4.
	 */
	private static final byte[] iconRegions;
	/**
	 * These Class objects are filled on first use through loadClass, so each name is resolved only
	 * once.
	 */
	private static Class sessionClass;
	private static Class rewardsClass;
	private static Class achievementsClass;
	private static Class tournamentClass;
	private static Class accountClass;
	private static Class statisticsClass;
	private static Class profileStoreClass;
	private static Class activationCheckerClass;
	private static Class confirmDialogClass;

	/**
	 * Looks up four services from Registry.services by class, loading each Class the first time.
	 */
	public ResultsScreen() {
		Class type;
		session = (dy)Registry.services.get(type = sessionClass == null ? (sessionClass = loadClass("dy")) : sessionClass);
		rewards = (cj)Registry.services.get(type = rewardsClass == null ? (rewardsClass = loadClass("cj")) : rewardsClass);
		achievements = (kd)Registry.services.get(
				type = achievementsClass == null ? (achievementsClass = loadClass("kd")) : achievementsClass);
		tournaments = (ch)Registry.services.get(
				type = tournamentClass == null ? (tournamentClass = loadClass("ch")) : tournamentClass);
		timeBuffer = new StringBuffer();
	}

	public final void init() {
		awardTitle = new TextLabel(-1, "", 0, 0, 370);
		background = Assets.loadImage("result.png");
		continueButton = new MenuButton(0, Registry.strings.get((short)246), 70, this);
		// Bottom-right corner: 10 px in from the right edge at 400 and 5 px up from the bottom at
		// 240.
		continueButton.setPosition(400 - continueButton.width - 10, 240 - continueButton.height - 5);
		continueButton.activate();

		playerPanel = new Racer();
		playerPanel.visible = true;

		// May return without setting resultType if the last result is not valid yet; paint then
		// keeps retrying.
		setupResults(rewards.getLastResult());

		this.pendingAwards = this.achievements.getPending();
		if (!this.pendingAwards.empty()) {
			this.badgeIcon = Assets.loadImage("achiv_icons.png");
		}
	}

	/**
	 * headerBar is created only by a successful setupResults, so it guards the labels built there.
	 * reactionLabel is null when the result had no reaction, and the rival labels exist only when
	 * a rival car was present.
	 */
	public final void release() {
		Assets.releaseImage(background);
		if (badgeIcon != null) {
			Assets.releaseImage(badgeIcon);
			badgeIcon = null;
		}

		continueButton.release();
		if (headerBar != null) {
			headerBar.release();
			carLabel.release();
			statusLabel.release();
			if (reactionLabel != null)
				reactionLabel.release();
			if (reactionValue != null)
				reactionValue.release();
			speedLabel.release();
			speedValue.release();
			accelLabel.release();
			accelValue.release();
			gearLabel.release();
			gearValue.release();
			dragTimeLabel.release();
			prizeLabel.release();
		}
		playerPanel.release();
		if (rivalPanel != null) {
			rivalPanel.release();
			rivalCarName.release();
			rivalStatusLabel.release();
			rivalReactionLabel.release();
			rivalReactionValue.release();
		}
		background = null;

		awardTitle.release();
	}

	public final void paint(Graphics g, long deltaTime) {
		if (background != null) {
			g.drawImage(background, 200, 120, Graphics.HCENTER | Graphics.VCENTER);
		}

		// Waiting state: retry setupResults each frame and draw a row of arrows until a valid
		// result arrives; the return skips the rest of the frame.
		if (resultType == null) {
			setupResults(rewards.getLastResult());
			int x = 330 + 10;
			elapsedTime += deltaTime;
			TextDraw.setColor(-1);
			if (Registry.strings != null) {
				TextDraw.draw(g, Registry.strings.get((short)208), 330, 223, Graphics.RIGHT | Graphics.VCENTER);
			}

			// (elapsedTime % 1000) / 200 cycles from 0 to 4 each second, and the loops draw
			// remaining + 1 arrows: at 650 ms it is 3, so four arrows show.
			int remaining = (int)((elapsedTime % 1000L) / 200.0F);

			// Each black arrow sits 2 px right of and below its white twin, giving it a shadow.
			g.setColor(0);
			for (int i = 0; i <= remaining; i++) {
				g.fillTriangle(x, 220, x + 5, 225, x, 230);
				x += 10;
			}
			x = 338;
			g.setColor(0xFFFFFF);
			for (int i = 0; i <= remaining; i++) {
				g.fillTriangle(x, 218, x + 5, 223, x, 228);
				x += 10;
			}
			return;
		}

		continueButton.draw(g, deltaTime);
		headerBar.draw(g, deltaTime);

		int rowHeight = Drawing.fontHeight(-1);
		// The top strip of the player panel is tinted by the outcome; the rival panel uses the
		// opposite pair of colours.
		g.setColor(isWinner ? 0x4970 : 0x4E0000);
		g.fillRect(2, panelTop, 196, rowHeight);

		carLabel.draw(g, deltaTime);
		if (isWinner) {
			Drawing.drawIcon(g, 0, statusLabel.x + 5, statusLabel.y + rowHeight / 2, 2, 10);
			Drawing.drawIcon(g, 0, statusLabel.x + statusLabel.width - 5, statusLabel.y + rowHeight / 2, 0, 6);
		}
		statusLabel.draw(g, deltaTime);

		// Three star slots 9 px apart, starting 13 px left of the status label's centre; the first
		// stars slots use icon 1 and the rest icon 2.
		int starX = statusLabel.x + statusLabel.width / 2 - 13;
		for (int i = 0; i < 3; i++) {
			Drawing.drawIcon(g, i < stars ? 1 : 2, starX, statusLabel.y - 1, 0, 6);
			starX += 9;
		}

		g.setColor(isWinner ? 0x486F : 0x4D0000);
		// A two-row band behind the player's car, starting one row above playerPanel.top.
		g.fillRect(2, playerPanel.top - rowHeight, 196, rowHeight << 1);

		playerPanel.draw(g);

		if (reactionLabel != null)
			reactionLabel.draw(g, deltaTime);
		reactionValue.draw(g, deltaTime);

		// Table background of five alternating rows under the reaction value. The first three rows
		// (speed, acceleration, gears) have 98 px cells; the last two (drag time, prize) have 65
		// px cells.
		int lineY = reactionValue.y + rowHeight;
		for (int i = 0; i < 5; i++) {
			g.setColor(i % 2 == 0 ? 0 : 0x464646);
			g.fillRect(2, lineY, i < 3 ? 98 : 65, rowHeight);
			lineY += rowHeight;
		}

		lineY = reactionValue.y + rowHeight;
		for (int i = 0; i < 5; i++) {
			g.setColor(i % 2 == 0 ? 0x303030 : 0x646464);
			g.fillRect(2 + (i < 3 ? 98 : 65), lineY, i < 3 ? 98 : 65, rowHeight);
			lineY += rowHeight;
		}

		g.setColor(0);
		// Black box over the last two rows of a third column starting at x 132 (2 + 65 + 65),
		// where the total goes.
		g.fillRect(132, reactionValue.y + (rowHeight << 2), 65, rowHeight << 1);

		speedLabel.draw(g, deltaTime);
		speedValue.draw(g, deltaTime);
		accelLabel.draw(g, deltaTime);
		accelValue.draw(g, deltaTime);
		gearLabel.draw(g, deltaTime);
		gearValue.draw(g, deltaTime);

		dragTimeLabel.draw(g, deltaTime);
		prizeLabel.draw(g, deltaTime);

		TextDraw.setColor(-1);

		// Icon 3 plus a 2 px gap comes before the text, counting the icon as 12 px wide. The pair
		// is centred in the 65 px cell right of the label, so text 30 px wide gives 44 and an
		// offset of 10.
		int iconWidth = TextDraw.measure(dragTimeText) + 12 + 2;
		int iconX = dragTimeLabel.x + dragTimeLabel.width + (65 - iconWidth) / 2;
		int iconY = dragTimeLabel.y + dragTimeLabel.height / 2;
		Drawing.drawIcon(g, 3, iconX, iconY, 0, 6);
		TextDraw.draw(g, dragTimeText, iconX + 12 + 2, iconY, Graphics.LEFT | Graphics.VCENTER);

		iconWidth = TextDraw.measure(prizeText) + 12 + 2;
		iconX = prizeLabel.x + prizeLabel.width + (65 - iconWidth) / 2;
		iconY = prizeLabel.y + prizeLabel.height / 2;
		Drawing.drawIcon(g, 3, iconX, iconY, 0, 6);
		TextDraw.draw(g, prizeText, iconX + 12 + 2, iconY, Graphics.LEFT | Graphics.VCENTER);

		// With no bonus, the total is centred on the border between the drag-time and prize rows.
		// With one, the base sum sits on the drag-time row and the total moves to the prize row's
		// centre in green.
		iconWidth = TextDraw.measure(totalText) + 12 + 2;
		iconX = 132 + (65 - iconWidth) / 2;
		iconY = prizeLabel.y;
		if (bonusText != null) {
			TextDraw.draw(g, bonusText, 164, dragTimeLabel.y + dragTimeLabel.height / 2,
						  Graphics.HCENTER | Graphics.VCENTER);
			TextDraw.setColor(0xFF00FF00);
			iconY += prizeLabel.height / 2;
		}
		Drawing.drawIcon(g, 3, iconX, iconY, 0, 6);
		TextDraw.draw(g, totalText, iconX + 12 + 2, iconY, Graphics.LEFT | Graphics.VCENTER);

		// Rival panel mirrors the player's at x 202 with the outcome colours reversed.
		if (rivalPanel != null) {
			g.setColor(isWinner ? 0x4E0000 : 0x4970);
			g.fillRect(202, panelTop, 196, rowHeight);

			rivalCarName.draw(g, deltaTime);
			rivalStatusLabel.draw(g, deltaTime);

			g.setColor(isWinner ? 0x4D0000 : 0x486F);
			g.fillRect(202, rivalPanel.top - rowHeight, 196, rowHeight << 1);

			rivalPanel.draw(g);

			rivalReactionLabel.draw(g, deltaTime);
			rivalReactionValue.draw(g, deltaTime);
		}

		// Draw bonus line if present
		if (firstBonusText != null || secondBonusText != null) {
			TextDraw.setColor(-1);
			String label = Registry.strings.get((short)176);
			TextDraw.draw(g, label, 5, 235, Graphics.BOTTOM | Graphics.LEFT);
			int labelWidth = TextDraw.measure(label);
			// cursor moves past each icon and text plus a 3 px gap so both bonus entries follow
			// the label on one line.
			int cursor = 5 + labelWidth + 3;

			if (firstBonusText != null) {
				Drawing.drawIcon(g, 8, cursor, 229, 0, 6);
				cursor += Drawing.iconWidth(8) + 3;
				TextDraw.draw(g, firstBonusText, cursor, 235, Graphics.BOTTOM | Graphics.LEFT);
				cursor += TextDraw.measure(firstBonusText) + 3;
			}
			if (secondBonusText != null) {
				Drawing.drawIcon(g, 5, cursor, 229, 0, 6);
				cursor += Drawing.iconWidth(5) + 3;
				TextDraw.draw(g, secondBonusText, cursor, 235, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// Award popup
		// One award is shown at a time. The next one is popped only after the previous one's 3000
		// ms have run out.
		if (this.awardTimer == 0L && this.pendingAwards != null && !this.pendingAwards.empty()) {
			this.currentAward = (Award)this.pendingAwards.pop();
			this.awardTimer = 3000L;
			this.awardTitle.setText(this.currentAward.getTitle(), true);
			// Lines are wrapped to 343 px and spaced 13 px apart. The text block is at least 22 px
			// tall to fit the badge box: three lines give 39, one line gives 22.
			this.awardLines = TextDraw.wrap(this.currentAward.getText(), 343);
			int textHeight = this.awardLines.size() * 13;
			if (textHeight < 22) textHeight = 22;
			// The extra 10 is 5 px of padding above the title and 5 px below the text.
			this.awardHeight = textHeight + this.awardTitle.height + 10;
			// The popup sits 5 px above the continue button.
			this.awardY = this.continueButton.y - 5 - this.awardHeight;
			this.awardTitle.setPosition(15, this.awardY + 5);
		}

		if (this.awardTimer != 0L) {
			Drawing.drawPanel(g, 1, 10, this.awardY, 380, this.awardHeight);
			g.setColor(-1);
			g.drawRoundRect(11, this.awardY + 1, 377, this.awardHeight - 3, 6, 6);
			// Centres the 22 px badge box in the space below the first 13 px: awardHeight 60 gives
			// awardY + 13 + 23 - 11 = awardY + 25.
			int badgeY = this.awardY + 13 + (this.awardHeight - 13) / 2 - 11;
			g.drawRoundRect(15, badgeY, 22, 22, 6, 6);
			// drawBadge centres the badge on the box at x 26, y badgeY + 11.
			drawBadge(g, this.badgeIcon, this.currentAward.iconIndex, 26, 11 + badgeY, 22);
			// Clamped at 0 so the next paint can pop the following award.
			this.awardTimer -= deltaTime;
			if (this.awardTimer < 0L) this.awardTimer = 0L;
			this.awardTitle.draw(g, deltaTime);
			int textY = this.awardY + 5 + this.awardTitle.height;
			for (int i = 0; i < this.awardLines.size(); i++) {
				TextDraw.draw(g, this.awardLines.elementAt(i).toString(), 214, textY, Graphics.TOP | Graphics.HCENTER);
				textY += 13;
			}
		}
	}

	/**
	 * Uses the player car from the session field, falling back to getCurrentCar() of the registry
	 * entry for class lo when that is null.
	 */
	private Car getCurrentRaceData() {
		Car car = session.getPlayerCar();
		if (car == null) {
			Class type;
			car = ((lo)Registry.services.get(type = accountClass == null ? (accountClass = loadClass("lo")) : accountClass)).getCurrentCar();
		}
		return car;
	}

	/**
	 * Builds every label and string that paint needs. It returns before changing any field when
	 * the result is not valid, so the waiting view goes on; consume is called only on a valid
	 * pass.
	 */
	private void setupResults(RaceResult result) {
		Car car = getCurrentRaceData();
		Car rival = session.getRivalCar();
		if (!result.isValid())
			return;

		resultType = result.getResultType();
		isWinner = result.hasReaction() && result.isWin();

		Object type = resultType;
		int damageLevel = getCurrentRaceData().getLevel();
		int trackIndex = session.getTrackIndex();

		// resultType is a Short string id: it selects the header prefix and is also compared by
		// identity against the RaceState constants.
		String headerPrefix = Registry.strings.get(((Short)type).shortValue());
		String headerText;

		StringBuffer sb = new StringBuffer();
		// Career header: prefix, model name, string 338 with a position, then the track. The
		// position is where the race index sits in the car's profile entry plus one, so index 0
		// shows 1.
		if (type == RaceState.CAREER) {
			CarModel model = CarModel.forId(session.getCarId());
			ProfileEntry entry = ((hd)Registry.services.get(
					profileStoreClass == null ? (profileStoreClass = loadClass("hd")) : profileStoreClass)).getEntry(
							session.getCarId());
			int carLevel = entry.indexOf(session.getRaceIndex());
			sb.append(headerPrefix);
			sb.append(" - ");
			sb.append(model.getName()).append(" - ");
			sb.append(Registry.strings.get((short)338));
			sb.append(" ").append(carLevel + 1).append(" - ");
			sb.append(dy.formatTrack(trackIndex));
			headerText = sb.toString();
		} else if (type == RaceState.TIME_TRIAL) {
			// Time-trial header shows the level and the place from tournaments for this level and
			// track, plus one.
			int rankingPosition = tournaments.getPlace(damageLevel, trackIndex);
			sb.append(headerPrefix);
			sb.append(" - ");
			sb.append(Registry.strings.get((short)198)).append(" ");
			sb.append(damageLevel).append(" - ");
			sb.append(Registry.strings.get((short)338)).append(" ").append(rankingPosition + 1);
			sb.append(" - ");
			sb.append(dy.formatTrack(trackIndex));
			headerText = sb.toString();
		} else {
			// No-result and aborted races get an empty header.
			if (type == RaceState.NO_RESULT || type == RaceState.ABORTED) {
				headerText = "";
			} else {
				sb.append(headerPrefix).append(" - ");
				sb.append(Registry.strings.get((short)198)).append(" ");
				sb.append(damageLevel).append(" - ");
				sb.append(dy.formatTrack(trackIndex));
				headerText = sb.toString();
			}
		}

		headerBar = new TextLabel(-1, headerText, 5, 2, 390);
		// Adds a 2 px gap above and below the header bar.
		int row = headerBar.height + 2 + 2;
		panelTop = row;

		Hud hud = session.getHud();
		if (hud != null) {
			hud.release();
		}

		stars = result.getStars();
		// In these three outcomes no value turns green, even when it beats a target.
		boolean isRejectCareer = resultType == RaceState.NO_RESULT
						|| resultType == RaceState.ABORTED
						|| resultType == RaceState.DNF;
		int charHeight = Drawing.fontHeight(-1);

		// Left player panel
		playerPanel.setCar(car);
		carLabel = new TextLabel(-1, dy.getCarBrand() + " " + dy.getCarModel(), 2, row, 88);
		String status = isWinner ? Registry.strings.get((short)419) : Registry.strings.get((short)90);
		statusLabel = new TextLabel(-1, status, 140, row, 48);
		statusLabel.setColor(0xFFFFFF00);

		// The reaction row is three status-label heights below panelTop, and playerPanel is placed
		// at the same y.
		row += statusLabel.height + statusLabel.height;
		int y = row + statusLabel.height;
		reactionLabel = new TextLabel(-1, Registry.strings.get((short)356), 2, y, 98);
		reactionValue = new TextLabel(-1, "0", reactionLabel.x + reactionLabel.width, y, 98);
		// Green only when the reaction time is below session.getTargetTime(). With no reaction the
		// label is dropped and the value shows string 93.
		if (result.hasReaction()) {
			reactionValue.setText(formatTime(car.getReactionTime()), true);
			if (!isRejectCareer && car.getReactionTime() < session.getTargetTime()) {
				reactionValue.setColor(0xFF00FF00);
			}
		} else {
			reactionLabel.release();
			reactionLabel = null;
			reactionValue.setText(Registry.strings.get((short)93), true);
		}

		playerPanel.setPosition(2, y);
		result.consume();

		// Statistics tracking
		if (resultType == RaceState.STATS) {
			((lq)Registry.services.get(
					statisticsClass == null ? (statisticsClass = loadClass("lq")) : statisticsClass)).recordStart(car);
			((lq)Registry.services.get(
					statisticsClass == null ? (statisticsClass = loadClass("lq")) : statisticsClass)).recordResult(car);
		}

		// Aborted and skipped races null displayResult, which makes earnings and gears show dashes
		// and leaves the bonus lines unset.
		RaceResult displayResult = (resultType == RaceState.ABORTED || resultType == RaceState.SKIPPED)
								   ? null : result;

		// Speed / acceleration / gears
		float speed = 0.0F;
		int accelTime = 0;
		// If a call throws, values already set are kept and the rest stay 0.
		try {
			speed = SpeedUnits.convert(session.getTopSpeed());
			accelTime = session.getAccelTime();
		} catch (Exception e) {
		}

		speedLabel = new TextLabel(-1, Registry.strings.get((short)217), 2, reactionValue.y + charHeight, 98);
		accelLabel = new TextLabel(-1, Registry.settings.isMetric() ? "0-100 " + SpeedUnits.unitLabel() : "0-60 " + SpeedUnits.unitLabel(), 2, speedLabel.y + charHeight, 98);
		gearLabel = new TextLabel(-1, Registry.strings.get((short)275), 2, accelLabel.y + charHeight, 98);

		speedValue = new TextLabel(-1, Integer.toString((int)speed) + SpeedUnits.unitLabel(), 100, speedLabel.y, 98);
		// The target is compared in km/h: imperial speed is multiplied by 1.609344, so 62 becomes
		// about 99.8 and truncates to 99.
		float speedInKmh = Registry.settings.isMetric() ? speed : speed * 1.609344F;
		if (!isRejectCareer && displayResult != null && (int)speedInKmh > session.getTargetSpeed()) {
			speedValue.setColor(0xFF00FF00);
		}

		// Acceleration shows N/A unless top speed reached the 100 or 60 mark named in the label.
		boolean notApplicable = Registry.settings.isMetric() ? speed < 100.0F : speed < 60.0F;
		accelValue = new TextLabel(-1, notApplicable ? "N/A" : formatTime(accelTime), 100, accelLabel.y, 98);
		// The gear total leaves out entry 0 of the ratio array: 6 ratios show as x/5.
		gearValue = new TextLabel(-1, displayResult == null ? "---" : dy.getCurrentGear() + "/" + (car.getGearRatios().length - 1), 100, gearLabel.y, 98);

		dragTimeLabel = new TextLabel(-1, Registry.strings.get((short)285), 2, gearLabel.y + charHeight, 65);
		prizeLabel = new TextLabel(-1, Registry.strings.get((short)50), 2, dragTimeLabel.y + charHeight, 65);

		prizeText = displayResult == null ? "---" : Integer.toString(displayResult.getMoney());
		dragTimeText = displayResult == null ? "---" : Integer.toString(displayResult.getPoints());

		// Bonus type 2 adds 50%: points 200 and money 100 give a total of 450 and the line
		// "300+50%".
		if (car.getBonusType() == 2) {
			int bonusTotal = 0;
			if (displayResult != null) {
				bonusTotal = (int)((displayResult.getPoints() + displayResult.getMoney()) * 1.5F);
			}
			totalText = displayResult == null ? "-" : Integer.toString(bonusTotal);
			bonusText = displayResult == null ? "-" : Integer.toString(displayResult.getPoints() + displayResult.getMoney()) + "+50%";
		} else {
			totalText = displayResult == null ? "-" : Integer.toString(displayResult.getPoints() + displayResult.getMoney());
		}

		// Right opponent panel (drawn later in paint)
		if (rival != null) {
			int rivalTop = panelTop;
			int rivalY = rivalTop;
			String teamName = session.getRivalTeam() == null ? "" : session.getRivalTeam() + " ";
			rivalCarName = new TextLabel(-1, teamName + session.getRivalName(), 202, rivalY, 88);
			// Status strings are swapped so the rival shows the opposite outcome to the player.
			String rivalStatus = isWinner ? Registry.strings.get((short)90) : Registry.strings.get((short)419);
			rivalStatusLabel = new TextLabel(-1, rivalStatus, 330, rivalY, 68);
			rivalStatusLabel.setColor(0xFFFFFF00);

			rivalY += rivalStatusLabel.height + rivalStatusLabel.height;
			int reactionY = rivalY + rivalStatusLabel.height;
			rivalReactionLabel = new TextLabel(-1, Registry.strings.get((short)356), 202, reactionY, 98);
			rivalReactionValue = new TextLabel(-1, formatTime(rival.getReactionTime()), rivalReactionLabel.x + rivalReactionLabel.width, reactionY, 98);

			rivalPanel = new Racer();
			rivalPanel.visible = true;
			rivalPanel.setCar(rival);
			// Placed at the player panel's y so both cars line up.
			rivalPanel.setPosition(202, playerPanel.top);
		}

		// Each bonus line appears only for a positive count; both are left untouched when
		// displayResult is null.
		if (displayResult != null) {
			firstBonusText = displayResult.getBonusStars() > 0 ? ": " + displayResult.getBonusStars() : null;
			secondBonusText = displayResult.getBonusCoins() > 0 ? ": " + displayResult.getBonusCoins() : null;
		}
	}

	/**
	 * Writes milliseconds as seconds with three zero-padded decimals plus string 311: 1234 gives
	 * "1.234", 1050 gives "1.050" and 5 gives "0.005".
	 */
	private String formatTime(int ms) {
		timeBuffer.delete(0, timeBuffer.length());
		timeBuffer.append(ms / 1000);
		int remainder = ms % 1000;
		timeBuffer.append('.');
		if (remainder < 100) timeBuffer.append('0');
		if (remainder < 10) timeBuffer.append('0');
		timeBuffer.append(remainder).append(Registry.strings.get((short)311));
		return timeBuffer.toString();
	}

	/**
	 * Input reaches the button only after the results are built.
	 */
	public final void pointerPressed(int x, int y) {
		if (resultType != null) {
			continueButton.pressAt(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (resultType != null) {
			continueButton.releaseAt(x, y);
		}
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * While waiting, key codes -7 or -8 leave through openScreen(null); once results are built,
	 * codes 8 or -6 press the continue button.
	 */
	public final void keyPressed(int keyCode) {
		if (resultType == null) {
			if (keyCode == -8 || keyCode == -7) {
				Assets.openScreen((Class)null);
			}
		} else {
			if (keyCode == 8 || keyCode == -6) {
				continueButton.press();
			}
		}
	}

	public final boolean isModal() {
		return false;
	}

	/**
	 * Picks the screen after continue. A locked player car opens the ix screen. Otherwise, outside
	 * DNF, the ix screen opens when the car needs confirmation or when status 1 comes from the ef
	 * registry entry. In every other case a completed time trial records its track time before
	 * openScreen(null).
	 */
	public final void onAction(Object source) {
		if (source == continueButton) {
			Car playerCar = session.getPlayerCar();
			boolean isDnf = session.getState() == RaceState.DNF;

			if (!playerCar.isLocked()) {
				if (!isDnf) {
					if (playerCar.needsConfirm()) {
						Assets.openScreen(confirmDialogClass == null ?
								(confirmDialogClass = loadClass("ix")) : confirmDialogClass);
						return;
					} else {
						Class checkerType;
						boolean isValid = ((ef)Registry.services.get(
								checkerType = activationCheckerClass == null ?
										(activationCheckerClass = loadClass("ef")) : activationCheckerClass)
								).getStatus() == 1;
						if (isValid) {
							Assets.openScreen(confirmDialogClass == null ?
									(confirmDialogClass = loadClass("ix")) : confirmDialogClass);
							return;
						}
					}
				}
				if (session.isCompleted() && session.getState() == RaceState.TIME_TRIAL) {
					tournaments.recordTrackTime(session.getPlayerCar().getLevel(), session.getTrackIndex());
				}
				Assets.openScreen((Class)null);
			} else {
				Assets.openScreen(confirmDialogClass == null ?
						(confirmDialogClass = loadClass("ix")) : confirmDialogClass);
			}
		}
	}

	/**
	 * Draws a frame of the given size centred on (cx, cy), then copies the four-byte region for
	 * badgeIndex from icons, centred on the same point; badgeIndex 2 reads bytes 8 to 11.
	 */
	public static void drawBadge(Graphics g, Image icons, int badgeIndex, int cx, int cy, int size) {
		g.setColor(-1);
		g.drawRoundRect(cx - size / 2, cy - size / 2, size, size, 6, 6);
		int offset = badgeIndex << 2;
		g.drawRegion(icons, iconRegions[offset], iconRegions[offset + 1],
					 iconRegions[offset + 2], iconRegions[offset + 3],
					 0, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError so callers don't have to catch the checked
	 * exception.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	static {
		Object[] array = new Object[3];
		array[0] = RaceState.NO_RESULT;
		array[1] = RaceState.ABORTED;
		array[2] = RaceState.DNF;

		iconRegions = new byte[] {0, 0, 16, 16, 16, 0, 16, 16, 32, 0, 16, 16, 48, 0, 12, 14, 60, 0, 12, 11};
	}
}
