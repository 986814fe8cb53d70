package backend;

/**
 * §5 M: milestones (big events).
 */
final class Events {

	private Events() {
	}

	static void register() {
	}
}
