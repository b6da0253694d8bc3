package unnamed;

/**
 * Receives onAnimationEnd each time an Animation passes the end of its last frame.
 */
public interface ExpressionEvaluator {
	void onAnimationEnd(Animation animation);
}
