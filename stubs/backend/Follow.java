package backend;

/**
 * §5 G: following other babies and users (attention requests), other users' pages.
 */
final class Follow {

	private Follow() {
	}

	static void register() {
	}
}
