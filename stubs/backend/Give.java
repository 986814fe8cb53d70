package backend;

/**
 * §5 I: tips and the wallet: balances, tip records, top-ups.
 */
final class Give {

	private Give() {
	}

	static void register() {
	}
}
