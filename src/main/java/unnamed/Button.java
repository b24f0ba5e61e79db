package unnamed;

/** A button of LoadingScreen's list; its callers only mark it selected or not. */
final class Button {
	/**
	 * False until a caller marks the button; this class keeps no other state.
	 */
	boolean selected;
}
