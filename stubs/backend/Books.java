package backend;

/**
 * §5 K: baby books built from a baby's diaries, themes, drafts and purchases.
 */
final class Books {

	private Books() {
	}

	static void register() {
	}
}
