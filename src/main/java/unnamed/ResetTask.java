/*
 * Runnable that refreshes its ShopTruckList host, then calls selectTruck with null.
 */
package unnamed;

final class ResetTask implements Runnable {
	private final ShopTruckList host;

	ResetTask( ShopTruckList host ) {
		this.host = host;
	}

	public final void run() {
		ShopTruckList.refresh( host );
		ShopTruckList.selectTruck( host, null );
	}
}
