package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Header plus four label-and-gauge rows (time, position, money, speed). The speed row is shown
 * only when an opponent is passed to updateFromRace.
 */
public final class StatsPanel {

	private TextLabel headerLabel;
	private TextLabel timeLabel;
	private Gauge timeGauge;
	private TextLabel positionLabel;
	private Gauge positionGauge;
	private TextLabel moneyLabel;
	private Gauge moneyGauge;
	private TextLabel speedLabel;
	private Gauge speedGauge;
	private int rowHeight;
	private int bgColor;
	private boolean visible = true;
	
	// CONSTRUCTOR

	public StatsPanel(int width, int height) {
		rowHeight = 110;
		
		// Each row starts 6 px below the previous label, and its gauge sits 2 px above the bottom
		// of its label.
		int y = 50;
		headerLabel = new TextLabel(0xFFFFFFFF, "", 0, y, rowHeight);
		
		y += headerLabel.height+6;
		timeLabel = new TextLabel(0x0, "", 0, y, rowHeight);		
		// Gauge maxima are the scaled 1750 time, the scaled 4000 distance, 53000 money and 100
		// speed.
		timeGauge = new Gauge(UnitConverter.kmToMiles(1750), 0, y+timeLabel.height-2, rowHeight, 2);
		
		y += timeLabel.height+6;
		positionLabel = new TextLabel(0x0, "", 0, y, rowHeight);
		positionGauge = new Gauge(UnitConverter.kgToPounds(4000), 0, y+positionLabel.height-2, rowHeight, 2);
		
		y += positionLabel.height+6;
		moneyLabel = new TextLabel(0x0, "", 0, y, rowHeight);
		moneyGauge = new Gauge(53000, 0, y+moneyLabel.height-2, rowHeight, 2);
		
		y += moneyLabel.height+6;
		speedLabel = new TextLabel(0x0, "", 0, y, rowHeight);
		speedGauge = new Gauge(100, 0, y+speedLabel.height-2, rowHeight, 2);
	}
	
	public final void refresh() {
		headerLabel.release();
		timeLabel.release();
		positionLabel.release();
		moneyLabel.release();
		speedLabel.release();
	}

	// PAINTING

	public final void paint(Graphics g, long elapsed) {
		if (!visible) {
			return;
		}
		
		g.setColor(bgColor);
		g.fillRect(headerLabel.x, headerLabel.y, headerLabel.width, headerLabel.height);
		
		headerLabel.paint(g, elapsed);
		timeLabel.paint(g, elapsed);
		timeGauge.paint(g);
		positionLabel.paint(g, elapsed);
		positionGauge.paint(g);
		moneyLabel.paint(g, elapsed);
		moneyGauge.paint(g);
		speedLabel.paint(g, elapsed);
		speedGauge.paint(g);
	}

	// STATISTICS

	public final void updateStats(Driver playerCar, UpgradeSlot opponentCar, StatModifier[] upgrades) {
		boolean animate = true;
	
		// refresh statistics
		
		playerCar.applyTuning();
		
		int time = VehicleStats.maxWheelSpeedBoosted(playerCar);
		// The scaled time is divided by 1000 and rounded half up, so a scaled 12600 shows as 13.
		timeGauge.setValue((int)(UnitConverter.kmToMiles(time) / 1000.0f + 0.5f), animate);
		// The text shows the gauge's base plus delta, not the raw time. A negative time shows
		// string 230 instead.
		timeLabel.setText(
			GameApp.strings.getString((short)282) + " " + 
			(time < 0 ? GameApp.strings.getString((short)230) : Integer.toString(timeGauge.getBase()+timeGauge.getDelta())) + 
			UnitConverter.getSpeedUnit(),	animate
		);

		int position = VehicleStats.totalSpeed(playerCar);
		positionGauge.setValue(UnitConverter.kgToPounds(position), animate);
		positionLabel.setText(
			GameApp.strings.getString((short)406) + " " + 
			(position < 0 ? GameApp.strings.getString((short)230) : Integer.toString(positionGauge.getBase()+positionGauge.getDelta())) + 
			UnitConverter.getWeightUnit(), animate
		);

		int money = (int)VehicleStats.computeForce(playerCar);
		moneyGauge.setValue(money, animate);
		moneyLabel.setText(
			GameApp.strings.getString((short)150) + " " + 
			(money < 0 ? GameApp.strings.getString((short)230) : Integer.toString(moneyGauge.getBase()+moneyGauge.getDelta())), animate
		);
		
		// The speed row stays hidden when there is no opponent, because of the early return below.
		speedLabel.visible = false;
		speedGauge.active = false;
		
		// header
		
		int ci = playerCar.getMaxLevel()-1;
		// The level is clamped into the palette, so level 0 or lower takes the first colour and
		// large levels take the last.
		ci = Math.max(0, Math.min(ColorUtils.accentColors.length-1, ci));
		bgColor = ColorUtils.accentColors[ci];
		headerLabel.setText(GameApp.strings.getString((short)198) + " " + Integer.toString(playerCar.getMaxLevel()), animate);
		
		if (opponentCar == null) {
			return;
		}
		
		// show opponent's speed
		speedLabel.visible = true;
		speedGauge.active = true;
		
		int oppRpm = opponentCar.getDuration();
		Driver oppCar = playerCar;
		
		// Speed is a percentage around 100, so a bonus of 15 shows as 115%.
		int opponentSpeed = 100 + oppCar.getStats().getStat(oppRpm, 4);
		speedGauge.setValue(opponentSpeed, animate);
		speedLabel.setText(
			GameApp.strings.getString((short)105) + " " +
			(opponentSpeed < 0 ? GameApp.strings.getString((short)230) : Integer.toString(speedGauge.getBase()+speedGauge.getDelta())) + "%",
			animate
		);
		
		// Deltas are previewed when upgrades are given or no garage car of type 5 shares the
		// opponent's group. Otherwise every delta is reset to 0.
		if (!hasMatchingEvent(playerCar, opponentCar) || upgrades != null) {
			boolean timeSet = false;		
			boolean positionSet = false;
			boolean moneySet = false;
			boolean speedSet = false;
	
			// A null array, null slots and unknown upgrade types are skipped.
			for (int i = 0; upgrades != null && i < upgrades.length; ++i) {
				if (upgrades[i] == null) {
					continue;
				}
		
				switch (upgrades[i].type) {
					case 1:
						applyTimeDelta(upgrades[i].value);
						timeSet = true;
						break;
						
					case 2:
						applySpeedDelta(upgrades[i].value);
						speedSet = true;
						break;
						
					case 5:
						applyPositionDelta(upgrades[i].value);
						positionSet = true;
						
						// update prize money according to the new position
						
						int moneyBefore = (int)VehicleStats.computeForce(playerCar);
						int moneyAfter = (int)VehicleStats.computeForceAt(playerCar, opponentCar.getItem().valueFor(1));
						applyMoneyDelta(moneyAfter-moneyBefore);
						moneySet = true;
						break;
						
					case 6:
						applyMoneyDelta(upgrades[i].value);
						moneySet = true;
						break;
				}
			}
			
			// fill absent fields with zeroes
			
			if (!timeSet) {
				applyTimeDelta(0);
			}
			if (!positionSet) {
				applyPositionDelta(0);
			}
			if (!moneySet) {
				applyMoneyDelta(0);
			}
			if (!speedSet) {
				applySpeedDelta(0);
			}
			
			// highlight the required level when it exceeds the car's level
			
			if (opponentCar.getCost() > playerCar.getMaxLevel()) {
				ci = opponentCar.getCost()-1;
				ci = Math.max(0, Math.min(ColorUtils.accentColors.length-1, ci));
				bgColor = ColorUtils.accentColors[ci];
				
				headerLabel.setText(GameApp.strings.getString((short)198) + " " + Integer.toString(opponentCar.getCost()), animate);
				headerLabel.setColor(0xFFFFFF00);
			}
			else {
				headerLabel.setColor(0xFFFFFFFF);
			}
		}
		else {
			// visually reset statistics
			
			applyTimeDelta(0);
			applyPositionDelta(0);
			applyMoneyDelta(0);
			applySpeedDelta(0);
		}
	}
	
	// UTILITY

	private static boolean hasMatchingEvent(Driver playerCar, UpgradeSlot opponentCar) {
		UpgradeSlot car;
		Vector specialCars;
		Vector cars;
		
		specialCars = new Vector();
		cars = playerCar.getStats().getUpgradeSlots();
		for (int i = 0, carCount = cars.size(); i < carCount; ++i) {
			car = (UpgradeSlot)cars.elementAt(i);
			if (car.getTier() == 5	&& opponentCar.getDuration() == car.getDuration()) {
				specialCars.addElement(car);
			}
		}
		if (!specialCars.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	private void applyTimeDelta(int newDelta) {
		// The delta is rounded like the base, so 1600 becomes 2 and 400 becomes 0. A rounded 0
		// keeps the text white even though newDelta was nonzero.
		timeGauge.setDelta((int)(newDelta / 1000.0f + 0.5f), newDelta > 0);
		int timeColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000;
		timeLabel.setColor(timeGauge.getDelta() != 0 ? timeColor : 0xFFFFFFFF);
		timeLabel.setText(
			GameApp.strings.getString((short)282) + " " + 
			Integer.toString(timeGauge.getBase()+timeGauge.getDelta()) + 
			UnitConverter.getSpeedUnit(), true
		);
	}
	
	private void applyPositionDelta(int newDelta) {
		// For position a lower value is better, so only a negative delta is green.
		positionGauge.setDelta(newDelta, newDelta < 0);
		int positionColor = newDelta < 0 ? 0xFF00FF00 : 0xFFFF0000; 
		positionLabel.setColor(positionGauge.getDelta() != 0 ? positionColor : 0xFFFFFFFF);
		positionLabel.setText(
			GameApp.strings.getString((short)406) + " " + 
			Integer.toString(positionGauge.getBase()+positionGauge.getDelta()) + 
			UnitConverter.getWeightUnit(), true
		);
	}

	private void applyMoneyDelta(int newDelta) {
		moneyGauge.setDelta(newDelta, newDelta > 0);
		int moneyColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000; 
		moneyLabel.setColor(moneyGauge.getDelta() != 0 ? moneyColor : 0xFFFFFFFF);
		moneyLabel.setText(
			GameApp.strings.getString((short)150) + " " + 
			Integer.toString(moneyGauge.getBase()+moneyGauge.getDelta()),	true
		);
	}
	
	private void applySpeedDelta(int newDelta) {
		speedGauge.setDelta(newDelta, newDelta > 0);
		int speedColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000; 
		speedLabel.setColor(speedGauge.getDelta() != 0 ? speedColor : 0xFFFFFFFF);
		speedLabel.setText(
			GameApp.strings.getString((short)105) + " " + 
			Integer.toString(speedGauge.getBase()+speedGauge.getDelta()) + "%", true
		);		
	}
}
