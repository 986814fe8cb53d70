package backend;

/**
 * §5 J: goods, orders and their payment.
 */
final class Mall {

	private Mall() {
	}

	static void register() {
	}
}
