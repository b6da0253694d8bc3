package unnamed;

/**
 * Runs a script string on behalf of a source object, such as an Item.
 */
public interface GameContext {
	void runScript(String script, Object source);
}
