/*
 * AWT panel that draws one line of text aligned left, centre or right, optionally underlined. When
 * clickable, it shows a hand cursor and posts an action event on mouse release. Its size is the
 * wider of text and subText, at the font's height.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

public class AlignedLabel extends Panel {
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private String subText;
	
	private String text;

	private int alignment;

	private boolean underlined;

	private boolean clickable;

	public AlignedLabel() {
		this("");
	}

	public AlignedLabel(String text) {
		this(text, LEFT);
	}

	public AlignedLabel(String text, int a) {
		setText(text);
		setAlignment(a);
	}

	public int getAlignment() {
		return alignment;
	}

	public String getText() {
		return text;
	}
	
	public String getSubText() {
		return subText != null ? subText : "";
	}

	public Dimension minimumSize() {
		FontMetrics fm = getFontMetrics(getFont());
		// subText only widens the reported size; paint draws the text alone.
		int w = Math.max(fm.stringWidth(getText()), fm.stringWidth(getSubText()));
		return new Dimension(w, fm.getHeight());
	}

	public boolean mouseMove(Event e, int x, int y) {
		if (clickable)
			setCursor(new Cursor(Cursor.HAND_CURSOR));

		return true;
	}

	/**
	 * The ACTION_EVENT targets this panel, so containers see clicks through their action handling;
	 * returning true marks the event handled.
	 */
	public boolean mouseUp(Event e, int x, int y) {
		if (clickable)
			postEvent(new Event(this, Event.ACTION_EVENT, null));

		return true;
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();

		int a = getAlignment();
		String s = getText();
		int w = fm.stringWidth(s);

		// Any alignment other than CENTER or RIGHT draws at 0; e.g. a width of 100 and a text
		// width of 40 give x 30 when centred and 60 when right-aligned.
		int x = 0;
		if (a == CENTER)
			x = (size().width - w) / 2;
		else if (a == RIGHT)
			x = size().width - w;

		int y = fm.getLeading() + fm.getAscent();
		g.drawString(s, x, y);
		if (underlined)
			g.drawLine(0, y, size().width, y);
	}

	public Dimension preferredSize() {
		return minimumSize();
	}

	public void setAlignment(int a) {
		alignment = a;
		repaint();
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		repaint();
	}

	public void setClickable(boolean f) {
		clickable = f;
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		repaint();
	}

	public void setUnderlined(boolean u) {
		underlined = u;
	}

	/**
	 * New text can change the size, so layout is invalidated before repainting.
	 */
	public void setText(String s) {
		text = s;
		invalidate();
		repaint();
	}
	
	public void setSubText(String s) {
		subText = s;
	}
}
