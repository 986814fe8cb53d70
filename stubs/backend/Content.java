package backend;

/**
 * §5 N: activities, reading articles, banners and web pages.
 */
final class Content {

	private Content() {
	}

	static void register() {
	}
}
