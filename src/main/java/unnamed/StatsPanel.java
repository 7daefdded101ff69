package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Header plus four label-and-gauge rows (power, chassis, traction, grip). The grip row is shown
 * only when a part is passed to updateStats.
 */
public final class StatsPanel {

	private TextLabel headerLabel;
	private TextLabel powerLabel;
	private Gauge powerGauge;
	private TextLabel chassisLabel;
	private Gauge chassisGauge;
	private TextLabel tractionLabel;
	private Gauge tractionGauge;
	private TextLabel gripLabel;
	private Gauge gripGauge;
	private int rowWidth;
	private int bgColor;
	private boolean visible = true;
	
	// CONSTRUCTOR

	public StatsPanel(int width, int height) {
		rowWidth = 110;
		
		// Each row starts 6 px below the previous label, and its gauge sits 2 px above the bottom
		// of its label.
		int y = 50;
		headerLabel = new TextLabel(-1, "", 0, y, rowWidth);
		
		y += headerLabel.height+6;
		powerLabel = new TextLabel(0, "", 0, y, rowWidth);		
		// Gauge maxima are the scaled 1750 power, the scaled 4000 chassis, 53000 traction and 100
		// grip.
		powerGauge = new Gauge(UnitConverter.kmToMiles(1750), 0, y+powerLabel.height-2, rowWidth, 2);
		
		y += powerLabel.height+6;
		chassisLabel = new TextLabel(0, "", 0, y, rowWidth);
		chassisGauge = new Gauge(UnitConverter.kgToPounds(4000), 0, y+chassisLabel.height-2, rowWidth, 2);
		
		y += chassisLabel.height+6;
		tractionLabel = new TextLabel(0, "", 0, y, rowWidth);
		tractionGauge = new Gauge(53000, 0, y+tractionLabel.height-2, rowWidth, 2);
		
		y += tractionLabel.height+6;
		gripLabel = new TextLabel(0, "", 0, y, rowWidth);
		gripGauge = new Gauge(100, 0, y+gripLabel.height-2, rowWidth, 2);
	}
	
	public final void release() {
		headerLabel.release();
		powerLabel.release();
		chassisLabel.release();
		tractionLabel.release();
		gripLabel.release();
	}

	// PAINTING

	public final void paint(Graphics g, long elapsed) {
		if (!visible) {
			return;
		}
		
		g.setColor(bgColor);
		g.fillRect(headerLabel.x, headerLabel.y, headerLabel.width, headerLabel.height);
		
		headerLabel.paint(g, elapsed);
		powerLabel.paint(g, elapsed);
		powerGauge.paint(g);
		chassisLabel.paint(g, elapsed);
		chassisGauge.paint(g);
		tractionLabel.paint(g, elapsed);
		tractionGauge.paint(g);
		gripLabel.paint(g, elapsed);
		gripGauge.paint(g);
	}

	// STATISTICS

	public final void updateStats(Driver playerCar, UpgradeSlot part, StatModifier[] upgrades) {
		boolean animate = true;
	
		// refresh statistics
		
		playerCar.applyTuning();
		
		int power = VehicleStats.peakPowerBoosted(playerCar);
		// The scaled power is divided by 1000 and rounded half up, so a scaled 12600 shows as 13.
		powerGauge.setValue((int)(UnitConverter.kmToMiles(power) / 1000.0f + 0.5f), animate);
		// The text shows the gauge's base plus delta, not the raw power. A negative power shows
		// string 230 instead.
		powerLabel.setText(
			GameApp.strings.getString((short)282) + " " + 
			(power < 0 ? GameApp.strings.getString((short)230) : Integer.toString(powerGauge.getBase()+powerGauge.getDelta())) + 
			UnitConverter.getSpeedUnit(),	animate
		);

		int chassis = VehicleStats.totalMass(playerCar);
		chassisGauge.setValue(UnitConverter.kgToPounds(chassis), animate);
		chassisLabel.setText(
			GameApp.strings.getString((short)406) + " " + 
			(chassis < 0 ? GameApp.strings.getString((short)230) : Integer.toString(chassisGauge.getBase()+chassisGauge.getDelta())) + 
			UnitConverter.getWeightUnit(), animate
		);

		int traction = (int)VehicleStats.computeForce(playerCar);
		tractionGauge.setValue(traction, animate);
		tractionLabel.setText(
			GameApp.strings.getString((short)150) + " " + 
			(traction < 0 ? GameApp.strings.getString((short)230) : Integer.toString(tractionGauge.getBase()+tractionGauge.getDelta())), animate
		);
		
		// The grip row stays hidden when there is no part, because of the early return below.
		gripLabel.visible = false;
		gripGauge.active = false;
		
		// header
		
		int ci = playerCar.getMaxLevel()-1;
		// The level is clamped into the palette, so level 0 or lower takes the first colour and
		// large levels take the last.
		ci = Math.max(0, Math.min(ColorUtils.accentColors.length-1, ci));
		bgColor = ColorUtils.accentColors[ci];
		headerLabel.setText(GameApp.strings.getString((short)198) + " " + Integer.toString(playerCar.getMaxLevel()), animate);
		
		if (part == null) {
			return;
		}
		
		// show the part's grip
		gripLabel.visible = true;
		gripGauge.active = true;
		
		int upgradeType = part.getUnit();
		
		// Grip is a percentage around 100, so a bonus of 15 shows as 115%.
		int grip = 100 + playerCar.getStats().getStat(upgradeType, 4);
		gripGauge.setValue(grip, animate);
		gripLabel.setText(
			GameApp.strings.getString((short)105) + " " +
			(grip < 0 ? GameApp.strings.getString((short)230) : Integer.toString(gripGauge.getBase()+gripGauge.getDelta())) + "%",
			animate
		);
		
		// Deltas are previewed when upgrades are given or no installed part of tier 5 shares the
		// part's upgrade type. Otherwise every delta is reset to 0.
		if (!hasMatchingPart(playerCar, part) || upgrades != null) {
			boolean powerSet = false;		
			boolean chassisSet = false;
			boolean tractionSet = false;
			boolean gripSet = false;
	
			// A null array, null slots and unknown upgrade types are skipped.
			for (int i = 0; upgrades != null && i < upgrades.length; ++i) {
				if (upgrades[i] == null) {
					continue;
				}
		
				switch (upgrades[i].type) {
					case 1:
						applyPowerDelta(upgrades[i].value);
						powerSet = true;
						break;
						
					case 2:
						applyGripDelta(upgrades[i].value);
						gripSet = true;
						break;
						
					case 5:
						applyChassisDelta(upgrades[i].value);
						chassisSet = true;
						
						// update traction according to the new chassis
						
						int tractionBefore = (int)VehicleStats.computeForce(playerCar);
						int tractionAfter = (int)VehicleStats.computeForceAt(playerCar, part.getItem().valueFor(1));
						applyTractionDelta(tractionAfter-tractionBefore);
						tractionSet = true;
						break;
						
					case 6:
						applyTractionDelta(upgrades[i].value);
						tractionSet = true;
						break;
				}
			}
			
			// fill absent fields with zeroes
			
			if (!powerSet) {
				applyPowerDelta(0);
			}
			if (!chassisSet) {
				applyChassisDelta(0);
			}
			if (!tractionSet) {
				applyTractionDelta(0);
			}
			if (!gripSet) {
				applyGripDelta(0);
			}
			
			// highlight the required level when it exceeds the car's level
			
			if (part.getLevel() > playerCar.getMaxLevel()) {
				ci = part.getLevel()-1;
				ci = Math.max(0, Math.min(ColorUtils.accentColors.length-1, ci));
				bgColor = ColorUtils.accentColors[ci];
				
				headerLabel.setText(GameApp.strings.getString((short)198) + " " + Integer.toString(part.getLevel()), animate);
				headerLabel.setColor(0xFFFFFF00);
			}
			else {
				headerLabel.setColor(0xFFFFFFFF);
			}
		}
		else {
			// visually reset statistics
			
			applyPowerDelta(0);
			applyChassisDelta(0);
			applyTractionDelta(0);
			applyGripDelta(0);
		}
	}
	
	// UTILITY

	private static boolean hasMatchingPart(Driver playerCar, UpgradeSlot part) {
		UpgradeSlot slot;
		Vector matches;
		Vector slots;
		
		matches = new Vector();
		slots = playerCar.getStats().getUpgradeSlots();
		for (int i = 0, slotCount = slots.size(); i < slotCount; ++i) {
			slot = (UpgradeSlot)slots.elementAt(i);
			if (slot.getTier() == 5	&& part.getUnit() == slot.getUnit()) {
				matches.addElement(slot);
			}
		}
		if (!matches.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	private void applyPowerDelta(int newDelta) {
		// The delta is rounded like the base, so 1600 becomes 2 and 400 becomes 0. A rounded 0
		// keeps the text white even though newDelta was nonzero.
		powerGauge.setDelta((int)(newDelta / 1000.0f + 0.5f), newDelta > 0);
		int powerColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000;
		powerLabel.setColor(powerGauge.getDelta() != 0 ? powerColor : 0xFFFFFFFF);
		powerLabel.setText(
			GameApp.strings.getString((short)282) + " " + 
			Integer.toString(powerGauge.getBase()+powerGauge.getDelta()) + 
			UnitConverter.getSpeedUnit(), true
		);
	}
	
	private void applyChassisDelta(int newDelta) {
		// For chassis a lower value is better, so only a negative delta is green.
		chassisGauge.setDelta(newDelta, newDelta < 0);
		int chassisColor = newDelta < 0 ? 0xFF00FF00 : 0xFFFF0000; 
		chassisLabel.setColor(chassisGauge.getDelta() != 0 ? chassisColor : 0xFFFFFFFF);
		chassisLabel.setText(
			GameApp.strings.getString((short)406) + " " + 
			Integer.toString(chassisGauge.getBase()+chassisGauge.getDelta()) + 
			UnitConverter.getWeightUnit(), true
		);
	}

	private void applyTractionDelta(int newDelta) {
		tractionGauge.setDelta(newDelta, newDelta > 0);
		int tractionColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000; 
		tractionLabel.setColor(tractionGauge.getDelta() != 0 ? tractionColor : 0xFFFFFFFF);
		tractionLabel.setText(
			GameApp.strings.getString((short)150) + " " + 
			Integer.toString(tractionGauge.getBase()+tractionGauge.getDelta()),	true
		);
	}
	
	private void applyGripDelta(int newDelta) {
		gripGauge.setDelta(newDelta, newDelta > 0);
		int gripColor = newDelta > 0 ? 0xFF00FF00 : 0xFFFF0000; 
		gripLabel.setColor(gripGauge.getDelta() != 0 ? gripColor : 0xFFFFFFFF);
		gripLabel.setText(
			GameApp.strings.getString((short)105) + " " + 
			Integer.toString(gripGauge.getBase()+gripGauge.getDelta()) + "%", true
		);		
	}
}
