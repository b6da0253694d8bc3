/*
 * The overworld screen. Loading step 0 reads the map, hero and animation data and may restore a
 * save slot; each later step loads one map or portrait image. After loading, onClear runs every
 * tick. It resumes deferred dialog scripts, toggles day and night, updates and depth-sorts the
 * layer-1 sprites, and eases the camera toward the player. Scripts from NPCs, squirrels and items
 * drive the dialog box, event flags, saving and the start of battles. A showDialog command
 * suspends the rest of its script until the dialog closes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class RolePlayingCanvas extends ProgressBar implements GameContext {
	public Actor2 player;
	/**
	 * Holds every sprite that runSceneScript keeps from the map. The hero marker and squirrels are
	 * not added.
	 */
	public Vector blockList = new Vector();
	public Sprite tileMap;
	public boolean isDay = true;

	private TextRenderer canvas;
	private GameScreenSkin skin;
	private SaveRecord save;
	private Hero hero = new Hero();
	private ExpressionEvaluator2 variables = new ExpressionEvaluator2();
	private GameContext itemRules;
	private Timer dayTimer = new Timer(Share.dayTime);
	private DialogBox dialogBox;
	private AnimSet mapAnt;
	private AnimSet heroAnt;
	private AnimSet squirrelAnt;
	private AnimSet simonPortraitAnt;
	/**
	 * These arrays are indexed by NPC id and filled as NPCs are created. The whole arrays are
	 * handed to every MapActor, so all NPCs share them. Ids must stay below Share.npcCount.
	 */
	private AnimSet[] npcAnts = new AnimSet[Share.npcCount];
	private AnimSet[] npcPortraitAnts = new AnimSet[Share.npcCount];
	private String[][] triggers = new String[Share.npcCount][];
	private int[][][] hitBoxes = new int[Share.npcCount][][];
	private Vector npcs = new Vector();
	private Image[] images;
	private Image[] portraitImages;
	private int screenWidth;
	private int screenHeight;
	private int cameraX;
	private int cameraY;
	/**
	 * Commands left over after a showDialog, together with the source of the script that set them.
	 * onClear runs them once the dialog is hidden.
	 */
	private String pending;
	private Object pendingSource;

	public RolePlayingCanvas(SaveRecord save) {
		try {
			this.save = save;
			canvas = TextRenderer.getInstance();
			skin = Share.getSpriteSheet();
			itemRules = new MenuCanvas();
			screenWidth = canvas.width;
			screenHeight = canvas.height;
			// These reads size the image arrays that the loading steps fill, one image per step.
			images = new Image[DataPack.readIntResource("/bin/map.bin")];
			portraitImages = new Image[DataPack.readIntResource("/bin/portrait.bin")];
			dialogBox = new DialogBox(Share.dialogBackgroundColor, screenWidth - 8, screenHeight >> 2, TextRenderer.textFont, Share.dialogLineSpacing);
		} catch (Throwable ex) {
			canvas.reportError(ex, "RolePlayingCanvas()");
		}
	}

	public static boolean isFirstFlagSet() {
		return Share.isFeePaid(0);
	}

	/**
	 * One data step, plus one step per map image and one per portrait image. Example: 10 map
	 * images and 4 portraits give 15 steps, numbered 0 to 14.
	 */
	public final int getLength() {
		return images.length + portraitImages.length + 1;
	}

	public final boolean isReady(int step) {
		try {
			// Step 0 builds the player, the map and the camera, which the other steps and the rest
			// of the screen depend on.
			if (step == 0) {
				mapAnt = AnimSet.load("/ant/map.ant");
				heroAnt = AnimSet.load("/ant/hero_map.ant");
				squirrelAnt = AnimSet.load("/ant/squirrel.ant");
				simonPortraitAnt = AnimSet.load("/ant/portrait_simon.ant");
				hero.load("/str/config_hero.str", this);
				player = new Actor2(heroAnt.animations[1], 0, 0);
				player.dir = 2;
				tileMap = Sprite.load("/map/forest.map", 16, 16, mapAnt, this);
				tileMap.layers[1].addObject(player);
				// restore runs only after the player exists, because it sets the player's
				// position, direction and animation.
				if (save != null) {
					restore();
				}
				// The camera starts at its clamped target. Later ticks move it gradually.
				cameraX = cameraTarget(player.x, screenWidth, tileMap.pixelWidth);
				cameraY = cameraTarget(player.y, screenHeight, tileMap.pixelHeight);
			} else if (step <= images.length) {
				byte[] data = DataPack.readChunkResource("/bin/map.bin", step - 1);
				images[step - 1] = Image.createImage(data, 0, data.length);
			} else {
				byte[] data = DataPack.readChunkResource("/bin/portrait.bin", step - images.length - 1);
				portraitImages[step - images.length - 1] = Image.createImage(data, 0, data.length);
			}
			return true;
		} catch (Throwable ex) {
			canvas.reportError(ex, "RolePlayingCanvas.loadResource(" + step + ")");
			return false;
		}
	}

	public final void onEnter() {
		tileMap.setImages(images);
		// Resumes the day/night timer, which onClear checks every tick.
		dayTimer.resume();
	}

	public final void paintProgress(Graphics g, int done, int total) {
		skin.drawBackground(g, done, total, screenWidth, screenHeight);
	}

	public final Sprite3 runSceneScript(Sprite3 sprite) {
		try {
			// The hero marker only moves the player, and null is returned for it, as it is for a
			// squirrel that does not appear.
			if (sprite.name.equals("hero")) {
				player.x = sprite.x;
				player.y = sprite.y;
				return null;
			}
			if (sprite.name.startsWith("npc")) {
				// An npc marker's first argument is parsed as the NPC id.
				sprite = createNpc(Integer.parseInt(Share.parseArgs(sprite.name)[0]), sprite.x, sprite.y);
			} else if (sprite.name.equals("squirrel")) {
				// A squirrel appears with a probability of Share.squirrelAppearChance percent.
				return MathUtil.chance(Share.squirrelAppearChance, 100) ? createSquirrel(sprite.x, sprite.y) : null;
			}
			blockList.addElement(sprite);
			return sprite;
		} catch (IOException ex) {
			canvas.reportError(ex, "RolePlayingCanvas.runSceneScript(" + sprite.name + ")");
			return null;
		}
	}

	private MapActor createNpc(int id, int x, int y) throws IOException {
		PropertyFile config = new PropertyFile("/str/npc_" + id + ".str");
		// The mode value is a bit set: bit 0 and bit 1 become the two boolean flags of the
		// MapActor.
		int mode = Integer.parseInt(config.get("模式"));
		npcAnts[id] = AnimSet.load("/ant/npc_" + id + ".ant");
		hitBoxes[id] = Share.parseIntGrid(config.get("触发区域"));
		Vector found = new Vector();
		// Trigger scripts come from keys numbered from 1 upward. The list ends at the first
		// missing number, so a gap cuts it short.
		for (int n = 1; config.get("触发" + n) != null; n++) {
			found.addElement(config.get("触发" + n));
		}
		triggers[id] = new String[found.size()];
		found.copyInto(triggers[id]);
		MapActor npc = new MapActor(x, y, id, (mode & 1) != 0, (mode & 2) != 0);
		npc.map = this;
		npc.frames = npcAnts;
		npc.triggers = triggers;
		npc.hitBoxes = hitBoxes;
		npc.speed = Integer.parseInt(config.get("速度"));
		npc.setDirection(2);
		int[] area = numbers(config.get("区域"));
		npc.addBlockRect(area[0], area[1], area[2], area[3]);
		String[] path = MathUtil.split(config.get("路径"), "|");
		for (int i = 0; i < path.length; i++) {
			// Empty path entries, such as the one after a trailing '|', are skipped.
			if (path[i].length() > 0) {
				int[] point = numbers(path[i]);
				npc.addWaypoint(point[0], point[1]);
			}
		}
		npcs.addElement(npc);
		return npc;
	}

	private Squirrel createSquirrel(int x, int y) throws IOException {
		PropertyFile config = new PropertyFile("/str/squirrel.str");
		Squirrel squirrel = new Squirrel(squirrelAnt, this, x, y);
		int[] area = numbers(config.get("警戒区域"));
		squirrel.alertGuards(area[0], area[1], area[2], area[3]);
		// Reads two paths, side 0 and side 1. Each is a '|'-separated list of x,y points.
		for (int side = 0; side < 2; side++) {
			String[] path = MathUtil.split(config.get("路径" + side), "|");
			for (int i = 0; i < path.length; i++) {
				int[] point = numbers(path[i]);
				squirrel.addPathPoint(point[0], point[1], side);
			}
		}
		return squirrel;
	}

	/**
	 * Parses comma-separated ints and allows spaces: " 3, 4 " gives {3, 4}. A non-number throws
	 * NumberFormatException.
	 */
	private static int[] numbers(String text) {
		String[] parts = MathUtil.split(text, ",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	/**
	 * Every condition must hold, and blank ones are ignored. time==day and time==night test isDay.
	 * eventMarked needs the event variable named by its first option to equal 1, and !eventMarked
	 * needs it not to equal 1. Any other text fails.
	 */
	public final boolean checkConditions(String[] conditions) {
		for (int i = 0; i < conditions.length; i++) {
			String condition = conditions[i].trim();
			boolean negated = condition.startsWith("!");
			if (condition.length() > 0 && (condition.equals("time==day") ? !isDay : condition.equals("time==night") ? isDay
					: !condition.startsWith(negated ? "!eventMarked" : "eventMarked") || (variables.evaluate("event" + Share.parseOptions(condition)[0]) == 1L) == negated)) {
				return false;
			}
		}
		return true;
	}

	public final void runScript(String script, Object source) {
		// Scripts whose source is an Item go to the MenuCanvas rules instead of the map commands.
		if (source instanceof Item) {
			itemRules.runScript(script, source);
			return;
		}
		// Each command is matched by its prefix and method name. Commands that match nothing are
		// skipped without error.
		String[] commands = Share.splitList(script);
		for (int i = 0; i < commands.length; i++) {
			String command = commands[i].trim();
			if (command.length() == 0) {
				continue;
			}
			System.out.println(command);
			String name = Share.extractName(command);
			String[] args = Share.parseArgs(command);
			if (command.startsWith("dialogBox")) {
				if (name.equals("setText")) {
					dialogBox.setText(args[0]);
				} else if (name.equals("setType")) {
					dialogBox.rightSide = args[0].equals("type_right");
				} else if (name.equals("showPlayerPortrait")) {
					dialogBox.portrait = simonPortraitAnt.getAnimation(args[0]);
					dialogBox.showPortrait = true;
				} else if (name.equals("showNpcPortrait")) {
					int id = Integer.parseInt(args[0]);
					try {
						if (npcPortraitAnts[id] == null) {
							npcPortraitAnts[id] = AnimSet.load("/ant/portrait_npc_" + id + ".ant");
						}
						dialogBox.portrait = npcPortraitAnts[id].getAnimation(args[1]);
						dialogBox.showPortrait = true;
					} catch (IOException ex) {
						canvas.reportError(ex, "RolePlayingCanvas.runScript(" + command + ")");
					}
				} else if (name.equals("hidePortrait")) {
					dialogBox.showPortrait = false;
				} else if (name.equals("showDialog")) {
					dialogBox.setVisible(true);
					StringBuffer rest = new StringBuffer();
					while (++i < commands.length) {
						rest.append(commands[i]).append(';');
					}
					pending = rest.length() > 0 ? rest.toString() : null;
					pendingSource = source;
					return;
				}
			} else if (command.startsWith("game") && name.equals("markEvent")) {
				// Event flags live among the expression variables as eventN=1. checkConditions
				// reads them and record saves them.
				variables.evaluate("event" + args[0] + "=1");
			} else if (command.startsWith("squirrel") && name.equals("guard")) {
				((Squirrel) source).reactToAlert();
			} else if (command.startsWith("save") && name.equals("record")) {
				record();
			} else if (command.startsWith("battle") && name.equals("start")) {
				try {
					// The battle arguments are positional. The first four are passed as strings,
					// the fifth indexes a line of /str/battle.str, and the sixth and seventh are
					// parsed as ints.
					canvas.setScreen(new TransitionScreen(this, args[0], args[1], args[2], isDay, args[3], StringTable.readStringAt("/str/battle.str", Integer.parseInt(args[4])), Integer.parseInt(args[5]), Integer.parseInt(args[6]), hero));
				} catch (IOException ex) {
					canvas.reportError(ex, "RolePlayingCanvas.runScript(" + command + ")");
				}
			}
		}
	}

	private void record() {
		// Scanning downward leaves the lowest empty index in Share.shares, or 0 if every slot is
		// taken. A loaded save keeps its own slot instead.
		int slot = 0;
		for (int i = Share.shares.length - 1; i >= 0; i--) {
			slot = Share.shares[i] == null ? i : slot;
		}
		slot = save == null ? slot : save.id;
		RecordStore store = null;
		try {
			// Renders the current view off-screen and samples a 40x40 thumbnail, one pixel per
			// grid cell. Example: on a 240-wide screen, column c reads x = c*6.
			Image screen = Image.createImage(screenWidth, screenHeight);
			paint(screen.getGraphics());
			int[] picture = new int[40 * 40];
			for (int i = 0; i < picture.length; i++) {
				screen.getRGB(picture, i, 1, i % 40 * screenWidth / 40, i / 40 * screenHeight / 40, 1, 1);
			}
			long time = System.currentTimeMillis();
			String title = hero.heroName + " Lv" + hero.level;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(picture.length);
			for (int i = 0; i < picture.length; i++) {
				out.writeInt(picture[i]);
			}
			out.writeLong(time);
			out.writeUTF(title);
			out.writeUTF(tileMap.name);
			out.writeUTF("金钱 " + hero.gold);
			// Record 1 holds the thumbnail, time and title strings. Record 2 holds the full state,
			// in the exact order restore reads it back.
			byte[] titleRecord = bytes.toByteArray();
			bytes.reset();
			// restore reads these 24 ints in this same sequence, so the two lists must change
			// together.
			int[] values = {hero.level, hero.experience, hero.gold, hero.currentHp, hero.attributePoints, hero.talentPoints, hero.strength, hero.energy, hero.constitution, hero.will,
					hero.parryLevel, hero.dodgeLevel, hero.valorLevel, hero.counterLevel, hero.impertinenceLevel, hero.weakenArmorLevel, hero.teleportLevel, hero.hitAgainLevel, hero.vengeanceLevel,
					player.x, player.y, player.dir, isDay ? 1 : 0, (int) dayTimer.remaining()};
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			out.writeUTF(hero.weapon.name);
			out.writeUTF(hero.armor.name);
			out.writeUTF(hero.boots.name);
			out.writeUTF(hero.charm.name);
			Vector items = hero.inventory.getItems(0);
			out.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				out.writeUTF(((Item) items.elementAt(i)).name);
				out.writeInt(((Item) items.elementAt(i)).count);
			}
			// Every expression variable is saved by name and value, including the event flags.
			String[] names = variables.getVariableNames();
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeLong(variables.evaluate(names[i]));
			}
			byte[] stateRecord = bytes.toByteArray();
			store = RecordStore.openRecordStore("TWOF_TITLE" + slot, true);
			// A new store gets records 1 and 2 added in that order. An existing store has them
			// overwritten by id.
			if (store.getNumRecords() == 0) {
				store.addRecord(titleRecord, 0, titleRecord.length);
				store.addRecord(stateRecord, 0, stateRecord.length);
			} else {
				store.setRecord(1, titleRecord, 0, titleRecord.length);
				store.setRecord(2, stateRecord, 0, stateRecord.length);
			}
			// Updating Share.shares makes the slot search treat this slot as used.
			save = new SaveRecord(slot, picture, time, title, tileMap.name, "金钱 " + hero.gold);
			Share.shares[slot] = save;
		} catch (Throwable ex) {
			canvas.reportError(ex, "RolePlayingCanvas.record()");
		} finally {
			close(store);
		}
	}

	private void restore() throws Exception {
		// Opens without creating, so a missing store throws out to isReady, which reports the
		// error and returns false.
		RecordStore store = RecordStore.openRecordStore("TWOF_TITLE" + save.id, false);
		try {
			byte[] data = store.getRecord(2);
			DataInputStream in = MathUtil.toDataInput(data, 0, data.length);
			hero.setLevel(in.readInt());
			hero.experience = in.readInt();
			hero.setGold(in.readInt());
			// HP is read here in record order but applied last, after level, attributes and
			// equipment are set.
			int hp = in.readInt();
			hero.attributePoints = in.readInt();
			hero.talentPoints = in.readInt();
			hero.setStrength(in.readInt());
			hero.setEnergy(in.readInt());
			hero.setConstitution(in.readInt());
			hero.setWill(in.readInt());
			hero.setParryLevel(in.readInt());
			hero.setDodgeLevel(in.readInt());
			hero.setValorLevel(in.readInt());
			hero.setCounterLevel(in.readInt());
			hero.setImpertinenceLevel(in.readInt());
			hero.setWeakenArmorLevel(in.readInt());
			hero.setTeleportLevel(in.readInt());
			hero.setHitAgainLevel(in.readInt());
			hero.setVengeanceLevel(in.readInt());
			player.x = in.readInt();
			player.y = in.readInt();
			player.dir = in.readInt();
			player.setAnimation(heroAnt.animations[animationIndex(player.dir)]);
			isDay = in.readInt() == 1;
			// The reset uses the saved remaining time as its duration. Afterwards the field is set
			// back to the full length of the current phase.
			dayTimer.duration = in.readInt();
			dayTimer.reset();
			dayTimer.duration = isDay ? Share.dayTime : Share.nightTime;
			hero.equipWeapon(new Item(in.readUTF()), this);
			hero.equipArmor(new Item(in.readUTF()), this);
			hero.equipBoots(new Item(in.readUTF()), this);
			hero.equipCharm(new Item(in.readUTF()), this);
			// The inventory is cleared first. Otherwise Inventory.add would merge the saved counts
			// by name into any items already held.
			hero.inventory.clear();
			for (int i = in.readInt(); i > 0; i--) {
				hero.inventory.add(new Item(in.readUTF(), in.readInt()));
			}
			for (int i = in.readInt(); i > 0; i--) {
				// Each variable is restored by evaluating a name=value assignment.
				variables.evaluate(in.readUTF() + "=" + in.readLong());
			}
			hero.setCurrentHp(hp);
		} finally {
			close(store);
		}
	}

	private void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			canvas.reportError(ex, "RolePlayingCanvas.close()");
		}
	}

	public final void onSelectIndex(int key) {
		// Only game action 1 acts. It advances an open dialog, or otherwise lets the NPCs try to
		// trigger in list order.
		if (canvas.getGameAction(key) != 1) {
			return;
		}
		if (dialogBox.isVisible()) {
			dialogBox.advance();
			return;
		}
		// The empty loop stops at the first NPC whose triggerEvents returns true, so at most one
		// NPC fires per press.
		for (int i = 0; i < npcs.size() && !((MapActor) npcs.elementAt(i)).triggerEvents(); i++) {
		}
	}

	public final void onPageStep(int key) {
		// The game action is halved into a direction code. Zero, codes above 8, and any input
		// while a dialog is open are ignored. Other nonzero codes besides 1, 2, 4 and 8 pass this
		// check, but move gives them no step.
		int direction = canvas.getGameAction(key) >> 1;
		if (direction == 0 || direction > 8 || dialogBox.isVisible()) {
			return;
		}
		// The walk animations sit at indices 4 to 7, after the four standing ones, in the order
		// given by animationIndex. The walk is reset only when it changes, so holding a direction
		// keeps its cycle running.
		Animation walk = heroAnt.animations[4 + animationIndex(direction)];
		if (player.currentAnimation != walk) {
			player.dir = direction;
			player.setAnimation(walk);
		}
		player.move(tileMap.layers[1], direction, Share.heroWalkSpeed, 0, 0, false, false, true);
	}

	public final void onIdle() {
		// setAnimation restarts the standing animation for the current direction on every call.
		player.setAnimation(heroAnt.animations[animationIndex(player.dir)]);
	}

	private static int animationIndex(int direction) {
		// Maps direction codes 1, 2 and 4 to 0, 1 and 2, and every other code to 3.
		return direction == 1 ? 0 : direction == 2 ? 1 : direction == 4 ? 2 : 3;
	}

	public final void onClear() {
		// While the dialog is visible, the world does not update; only repainting continues.
		if (!dialogBox.isVisible()) {
			if (pending != null) {
				String next = pending;
				// pending is cleared before the run, because the resumed script may stop at
				// another showDialog and set it again.
				pending = null;
				runScript(next, pendingSource);
			}
			// When the timer runs out, the phase flips and the timer restarts with the new phase's
			// length.
			if (dayTimer.remaining() == 0L) {
				isDay = !isDay;
				dayTimer.duration = isDay ? Share.dayTime : Share.nightTime;
				dayTimer.reset();
			}
			updateObjects(tileMap.layers[1].objects);
			// The camera moves toward its clamped target by at most cameraFollowSpeed per tick.
			// Example: with speed 4 and a target 10 pixels to the right, it moves 4, then 4, then
			// 2.
			cameraX += Math.max(Math.min(cameraTarget(player.x, screenWidth, tileMap.pixelWidth) - cameraX, Share.cameraFollowSpeed), -Share.cameraFollowSpeed);
			cameraY += Math.max(Math.min(cameraTarget(player.y, screenHeight, tileMap.pixelHeight) - cameraY, Share.cameraFollowSpeed), -Share.cameraFollowSpeed);
		}
		canvas.repaint();
		canvas.serviceRepaints();
	}

	private void updateObjects(Vector objects) {
		// Iterates backwards so that removing a finished object does not skip the next one. When a
		// squirrel's current-frame trigger box overlaps the player, the box name runs as a script
		// with the squirrel as its source.
		for (int i = objects.size() - 1; i >= 0; i--) {
			Sprite3 object = (Sprite3) objects.elementAt(i);
			if (object.isDone()) {
				objects.removeElementAt(i);
			} else if (object instanceof Squirrel) {
				Vector alerts = ((Squirrel) object).currentAnimation.getFrame().triggers;
				for (int j = 0; j < alerts.size(); j++) {
					TriggerEvent alert = (TriggerEvent) alerts.elementAt(j);
					if (player.checkCollision(0, 0, object.x + alert.x, object.y + alert.y, alert.width, alert.height)) {
						runScript(alert.name, object);
					}
				}
			}
		}
		// Insertion sort by y, so objects lower on the map come later in the list and drawObjects
		// draws them after the ones above them. Objects with equal y keep their order.
		for (int i = 1; i < objects.size(); i++) {
			for (int j = i; j > 0 && ((Sprite3) objects.elementAt(j - 1)).y > ((Sprite3) objects.elementAt(j)).y; j--) {
				Object swapped = objects.elementAt(j);
				objects.setElementAt(objects.elementAt(j - 1), j);
				objects.setElementAt(swapped, j - 1);
			}
		}
	}

	/**
	 * Centers the position on screen, clamped to the range 0 to mapSize-screenSize. Example: a 480
	 * map, a 240 screen and a player at 400 give min(280, 240) = 240. A map smaller than the
	 * screen gives 0.
	 */
	private static int cameraTarget(int position, int screenSize, int mapSize) {
		return Math.max(Math.min(position - (screenSize >> 1), mapSize - screenSize), 0);
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		tileMap.draw(g, images, -cameraX, -cameraY, 0, 0, screenWidth, screenHeight, canvas.debugEnabled);
		// The night shade is drawn after the map and before the dialog, so the dialog is not
		// darkened.
		if (!isDay) {
			skin.fillHalfBlack(g, 0, 0, screenWidth, screenHeight);
		}
		// The dialog box is anchored at bottom center, 4 pixels above the bottom of the screen.
		dialogBox.draw(g, screenWidth >> 1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER, portraitImages);
	}
}
