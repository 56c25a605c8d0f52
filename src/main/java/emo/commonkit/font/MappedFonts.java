/*
 * Holds a fixed list of five font-name hash codes and answers whether a hash is one of them;
 * SymbolFontMapper.isSupportedKey falls back to it.
 */
package emo.commonkit.font;

/**
 * FontGraphics 在绘制前要换字符或换字库的符号字体，以字体名的 hashCode 记：Symbol、
 * Wingdings、Wingdings 2、MT Extra，以及 -1973574318 所指的符号字体。
 */
public class MappedFonts {

	private static final int[] HASHES = { -1973574318, -1803656776, -1338801284, -723146697, 1862291946 };

	private MappedFonts() {
	}

	public static boolean contains(int hash) {
		for (int i = 0; i < HASHES.length; i++) {
			if (HASHES[i] == hash) {
				return true;
			}
		}
		return false;
	}
}
