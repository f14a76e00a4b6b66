/*
 * Checks that FontManager.wrapText keeps every line narrower than the width it is given, here 100
 * pixels, and that a known text wraps into exactly two lines at 170 pixels.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontManagerTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	@Test
	public void wrapsTextIntoLinesNarrowerThanTheWidth() {
		Font2 font = FontManager.getFont(1);
		String[] lines = FontManager.wrapText(Strings.get(133) + " " + Strings.get(85), 100, font);
		assertTrue(lines.length > 2);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) < 100);
		}
		lines = FontManager.wrapText(Strings.get(130), 170, font);
		assertEquals(2, lines.length);
		assertEquals("0: all the words", lines[0]);
	}
}
