/*
 * Packs float channels into 0xRRGGBB ints, makes random colors, measures saturation and
 * brightness, and holds two fixed palettes of 10 and 16 colors.
 */
package unnamed;

public final class ColorUtils {
	public static final int[] accentColors;
	public static final int[] highlightColors;

	/**
	 * Each channel is scaled by 255, truncated and clamped to 0..255; e.g. red 0.5 gives 127, 1.2
	 * gives 255 and -0.1 gives 0.
	 */
	public static int toRgb( float red, float green, float blue ) {
		return ( ( ( Math.max( 0, Math.min( 255, ( int )( red * 255.0f ) ) ) ) << 16 )
				| ( ( ( Math.max( 0, Math.min( 255, ( int )( green * 255.0f ) ) ) ) << 8 )
				| ( Math.max( 0, Math.min( 255, ( int )( blue * 255.0f ) ) ) ) ) );
	}

	/**
	 * nextInt(255) yields 0..254, so no channel reaches 255.
	 */
	public static int randomColor() {
		return ( SystemUtils.random.nextInt( 255 ) & 0xFF ) << 16
				| ( SystemUtils.random.nextInt( 255 ) & 0xFF ) << 8
				| SystemUtils.random.nextInt( 255 ) & 0xFF;
	}

	public static float saturation( int color ) {
		int max;
		// Reads the top three bytes of the int and returns (max - min) / max, or 0 when all three
		// are zero.
		return ( ( max = Math.max( color >>> 24, Math.max( ( color & 0x00ff0000 ) >> 16, ( color & 0x0000ff00 ) >> 8 ) ) ) != 0 ) ? ( ( max - Math.min((color >>> 24),Math.min((( color & 0x00ff0000 ) >> 16),(( color & 0x0000ff00 ) >> 8)))) / ( float )max ): 0.0f ;
	}

	public static float brightness( int color ) {
		return Math.max((color >>> 24),Math.max((( color & 0x00ff0000 ) >> 16),(( color & 0x0000ff00 ) >> 8))) * (1 / 255f);
	}

	static {
		accentColors = new int[] { 0x333152, 0x174D6E, 0x307B7E, 0x21643B, 0x7F7A23, 0x6E3B17, 0x7F331C, 0x801617, 0x777778, 0x222222 };
		highlightColors = new int[] { 0xFF0000, 0xFF0054, 0xFF00BA, 0xE200FF, 0xAD00FF, 0x5900FF, 0x0000FF, 0x00D1FF, 0x00FFEA, 0x00FFC1, 0x00FF77, 0x42FF00, 0xFCFF00, 0xFF9100, 0xFF5900, 0xFFFFFF };
	}
}
