package unnamed;

/**
 * A truck's listener (CarListener): Driver calls refresh on every update, setVisible(true) when
 * nitro fires and setVisible(false) when a gear shift ends, hide when the throttle is released and
 * show when the engine passes the shift point.
 */
public interface Screen2 {
	/**
	 * One shared EmptyListener instance, created when the interface is initialised.
	 */
	Screen2 DEFAULT = new EmptyListener();

	void show();

	void hide();

	void setVisible( boolean visible );

	void refresh();
}
