/*
 * Paints AlignedLabel into an off-screen 200x20 image and reads the pixels back to check alignment
 * and underlining. It compares preferredSize with FontMetrics widths, and drives mouse events
 * through a Panel to check the hand cursor and the ACTION_EVENT of a clickable label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class AlignedLabelTest {

	private Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);

	/* Paints a 200x20 label; returns the image */
	private BufferedImage paint(AlignedLabel label) {
		label.setSize(200, 20);
		BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 20);
		g.setColor(Color.BLACK);
		g.setFont(font);
		label.paint(g);
		return image;
	}

	/* Leftmost and rightmost inked columns */
	private int[] inked(BufferedImage image) {
		// Starts inverted, so any inked column narrows it; with no ink the result stays {200, -1}.
		// Only rows 0 to 9 are scanned.
		int[] r = { 200, -1 };
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 10; y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					r[0] = Math.min(r[0], x);
					r[1] = Math.max(r[1], x);
				}
		return r;
	}

	@Test
	public void drawsTextAlignedAndUnderlined() {
		int[] left = inked(paint(new AlignedLabel("HHHH", AlignedLabel.LEFT)));
		int[] center = inked(paint(new AlignedLabel("HHHH", AlignedLabel.CENTER)));
		int[] right = inked(paint(new AlignedLabel("HHHH", AlignedLabel.RIGHT)));
		assertTrue(left[0] < 5);
		// Centred text must have margins within 3 pixels of each other: the left margin is
		// center[0] and the right margin is 199 - center[1].
		assertTrue(Math.abs(center[0] - (199 - center[1])) <= 3);
		assertTrue(right[1] > 194);

		AlignedLabel label = new AlignedLabel("H");
		FontMetrics fm = label.getFontMetrics(font);
		// This is the baseline row, leading plus ascent from the top. Column 199 there stays blank
		// until underlining is on, so the underline runs to the label's right edge.
		int y = fm.getLeading() + fm.getAscent();
		assertEquals(0xFFFFFF, paint(label).getRGB(199, y) & 0xFFFFFF);
		label.setUnderlined(true);
		assertEquals(0, paint(label).getRGB(199, y) & 0xFFFFFF);
	}

	@Test
	public void preferredSizeIsTheWiderOfTextAndSubText() {
		AlignedLabel label = new AlignedLabel("ab");
		label.setFont(font);
		FontMetrics fm = label.getFontMetrics(font);
		label.setSubText("a longer sub-text");
		// The height is one line of the font even with a sub-text. The width follows the sub-text
		// while it is wider, and then the text once the text is wider.
		assertEquals(new Dimension(fm.stringWidth("a longer sub-text"), fm.getHeight()), label.preferredSize());
		label.setText("a text longer than the sub-text");
		assertEquals(fm.stringWidth("a text longer than the sub-text"), label.preferredSize().width);
	}

	private Event action;

	private void mouse(AlignedLabel label, int id) {
		label.dispatchEvent(new MouseEvent(label, id, 0, 0, 5, 5, 1, false));
	}

	@Test
	public void clickableLabelShowsAHandAndActs() {
		// Overrides the AWT 1.0 action hook; the ACTION_EVENT from the label reaches it by
		// propagating to the parent container.
		Panel container = new Panel() {
			public boolean action(Event e, Object arg) {
				action = e;
				return true;
			}
		};
		AlignedLabel label = new AlignedLabel("link");
		container.add(label);

		mouse(label, MouseEvent.MOUSE_MOVED);
		// Before setClickable, moving over the label and releasing leave the default cursor and
		// post no action. The field starts null because JUnit makes a new instance for each test.
		mouse(label, MouseEvent.MOUSE_RELEASED);
		assertEquals(Cursor.DEFAULT_CURSOR, label.getCursor().getType());
		assertNull(action);

		label.setClickable(true);
		mouse(label, MouseEvent.MOUSE_MOVED);
		assertEquals(Cursor.HAND_CURSOR, label.getCursor().getType());
		mouse(label, MouseEvent.MOUSE_RELEASED);
		assertEquals(Event.ACTION_EVENT, action.id);
		assertSame(label, action.target);
	}
}
