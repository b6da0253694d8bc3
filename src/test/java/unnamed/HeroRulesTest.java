/*
 * Checks the hero's rules outside any battle. A Hero loaded from the dream config starts at level
 * 1 in a full suit. Equipping a weapon changes attack and breaks the suit. Experience raises the
 * level. Spent points come back after the recalculation, and the first crafting recipe uses up its
 * ingredients.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroRulesTest {
	@Test
	public void heroLevelsEquipsRefundsAndCrafts() throws Throwable {
		Emulator.run(HeroRulesTest.class, "rules");
	}

	public static void rules() throws Exception {
		MenuCanvas menu = Emulator.mainMenu();
		Hero hero = new Hero();
		hero.load("/str/config_dream.str", menu);
		assertEquals(1, hero.level);
		assertNotNull("the four starting pieces make a suit", hero.suitBonus);
		assertEquals(5 + 3, hero.getTotalAttack());
		assertEquals(3 + 3, hero.getTotalDefense());
		assertEquals(20, hero.getTotalMaxHp());
		assertEquals("a talent's item bonus needs the talent", 5, hero.getValorRateBonus());
		hero.setValorLevel(0);
		assertEquals(0, hero.getValorRateBonus());
		hero.setValorLevel(1);
		// Armour offered to equipWeapon leaves the wooden sword in place. The iron sword then
		// replaces it, which breaks the suit and sets attack to 12.
		hero.equipWeapon(new Item("布衣"), menu);
		assertEquals("an armour is no weapon", "木剑", hero.weapon.name);
		hero.equipWeapon(new Item("铁剑"), menu);
		assertNull(hero.suitBonus);
		assertEquals(12, hero.getTotalAttack());

		// One point short of maxExperience does not level the hero; the last point does. The
		// level-up resets experience to 0, sets maxExperience to 200, refills hp from 1, and
		// grants 10 attribute points and 1 talent point.
		assertFalse(hero.addExperience(hero.maxExperience - 1));
		hero.setCurrentHp(1);
		assertTrue(hero.addExperience(1));
		assertEquals(2, hero.level);
		assertEquals(0, hero.experience);
		assertEquals(200, hero.maxExperience);
		assertEquals(hero.maxHp, hero.currentHp);
		assertEquals(10, hero.attributePoints);
		assertEquals(1, hero.talentPoints);

		// Spends 4 attribute points on strength and 3 talent points on dodge and counter by hand.
		// The asserts below expect the recalculation to give all of them back.
		hero.setStrength(hero.strength + 4);
		hero.attributePoints -= 4;
		hero.setDodgeLevel(3);
		hero.setCounterLevel(hero.counterLevel + 1);
		hero.talentPoints -= 3;
		hero.recalcBaseStats();
		// recalcDerivedStats runs with the engine paused, as the counterLevel assertion's message
		// relies on. The finally resumes the shared engine even if the call throws.
		TextRenderer.getInstance().pause();
		try {
			hero.recalcDerivedStats();
		} finally {
			TextRenderer.getInstance().resume();
		}
		assertEquals(10, hero.attributePoints);
		assertEquals(hero.initialStrength, hero.strength);
		assertEquals(1, hero.talentPoints);
		assertEquals(hero.initialDodgeLevel, hero.dodgeLevel);
		assertEquals("a reset while paused resets every talent", hero.initialCounterLevel, hero.counterLevel);

		// Recipe 0 makes the iron sword. It must fail before its ingredients are added; after
		// adding two iron ore and a wooden sword it must succeed and use up both.
		ItemList recipe = Share.makeConfigs[0];
		assertEquals("铁剑", recipe.name);
		assertFalse(recipe.transferTo(hero));
		hero.inventory.add(new Item("铁矿石", 2));
		hero.inventory.add(new Item("木剑"));
		assertTrue(recipe.transferTo(hero));
		assertEquals(1, hero.inventory.countOf(new Item("铁剑")));
		assertEquals(0, hero.inventory.countOf(new Item("铁矿石")));
		assertEquals(0, hero.inventory.countOf(new Item("木剑")));
	}
}
