package backend;

/**
 * §5 L: the baby's album by month, photo upload and delete.
 */
final class Album {

	private Album() {
	}

	static void register() {
	}
}
