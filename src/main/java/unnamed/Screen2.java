package unnamed;

public interface Screen2 {
	/**
	 * One shared EmptyListener instance, created when the interface is initialised.
	 */
	Screen2 DEFAULT = new EmptyListener();

	void show();

	void hide();

	void setActive( boolean active );

	void update();
}
