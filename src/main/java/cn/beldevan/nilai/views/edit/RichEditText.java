/*
 * An EditText whose text is a run of newline-separated paragraphs, each tagged with a
 * ParagraphStyle span that is either a BulletListSpan or a PlainParagraphSpan. setHtml builds that
 * text from top-level ul and p elements, and getHtml writes the spans back out as ul/li and p
 * markup. While the user types, SpanWatcher stretches and merges spans so they follow paragraph
 * boundaries, and EnterKeyConnection turns Enter into an explicit split. Programmatic edits detach
 * SpanWatcher first so it does not rework spans just set.
 */
package cn.beldevan.nilai.views.edit;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ParagraphStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RichEditText extends EditText {
	private static final String TAG = "EditTextReal";

	public RichEditText(Context context) {
		super(context);
		init(context, null);
	}

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RichEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public boolean isSuggestionsEnabled() {
		return false;
	}

	/**
	 * Must stay the same instance so removeTextChangedListener can find it; it is attached by
	 * setHtml, splitParagraphOnEnter and the watcher itself, not by init.
	 */
	private SpanWatcher textWatcher;

	private void init(Context context, AttributeSet attrs) {
		textWatcher = new SpanWatcher();
		// Long-press is off, and onCreateActionMode returns false, so no selection toolbar is
		// shown.
		setLongClickable(false);
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	}

	/**
	 * Only body's direct ul and p children become paragraphs: each child of a ul becomes a bullet
	 * paragraph and each p a plain one, joined by newlines. A span starts at its separating
	 * newline and ends one before the length, so "ab" then "cd" gives "ab\ncd" with spans 0 to 1
	 * and 2 to 4.
	 */
	public void setHtml(String html) {
		Document doc = Jsoup.parse(html);
		Element body = doc.body();
		Elements children = body.children();
		int nCount = children.size();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < nCount; i++) {
			Element element = children.get(i);
			String name = element.nodeName().toLowerCase();
			if ("ul".equals(name)) {
				Elements eles = element.children();
				int count = eles.size();
				for (int j = 0; j < count; j++) {
					Element ele = eles.get(j);
					String text = ele.text();
					int start = builder.length();
					if (start > 0) {
						builder.append("\n");
					}
					builder.append(text);
					int end = builder.length();
					Object span = new BulletListSpan();
					if (end > 0) {
						end--;
					} else {
						end = 0;
					}
					builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else if ("p".equals(name)) {
				String text = element.text();
				int start = builder.length();
				if (start > 0) {
					builder.append("\n");
				}
				builder.append(text);
				int end = builder.length();
				ParagraphStyle span = new PlainParagraphSpan();
				if (end > 0) {
					end--;
				} else {
					end = 0;
				}
				builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			// Handled elements are detached so body.text() below collects only the leftovers,
			// which all become one trailing plain paragraph.
			if ("ul".equals(name) || "p".equals(name)) {
				element.remove();
			}
		}
		String text = body.text();
		if (!TextUtils.isEmpty(text)) {
			int start = builder.length();
			if (start > 0) {
				builder.append("\n");
			}
			builder.append(text);
			int end = builder.length();
			ParagraphStyle span = new PlainParagraphSpan();
			if (end > 0) {
				end--;
			} else {
				end = 0;
			}
			builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		// The watcher is detached while the whole text is replaced, and the cursor then goes to
		// the end.
		removeTextChangedListener(textWatcher);
		setText(builder);
		addTextChangedListener(textWatcher);
		setSelection(builder.length());
	}

	/**
	 * Debug dump to the error log: one line per character with the ParagraphStyle spans touching
	 * it, and NULL where there are none.
	 */
	private void logEditable(Editable instance) {
		final int length = instance.length();
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < length; i++) {
			char ch = instance.charAt(i);
			sb.append("position=").append(i).append(" char=\"");
			ParagraphStyle spans[] = instance.getSpans(i, i, ParagraphStyle.class);
			if (spans.length == 0) {
				if (ch == '\n') {
					sb.append("\\n").append("\" spans=NULL");
				} else {
					sb.append(ch).append("\" spans=NULL");
				}
				sb.append("\n");
			} else {
				if (ch == '\n') {
					sb.append("\\n").append("\"");
				} else {
					sb.append(ch).append("\"");
				}
				sb.append(" spans=");
				for (ParagraphStyle span : spans) {
					sb.append(span).append(" ");
				}
				sb.append("\n");
			}
		}// for end
		Log.e(TAG, sb.toString());
	}

	/**
	 * Positions must be below the text length; negative ones are skipped.
	 */
	private void logPositions(Editable instance, int... positions) {
		StringBuilder sb = new StringBuilder();
		for (int pos : positions) {
			if (pos < 0) {
				continue;
			}
			char ch = instance.charAt(pos);
			sb.append(" [").append(pos).append("->");
			if (ch == '\n') {
				sb.append("\\n]");
			} else {
				sb.append(ch).append("]");
			}
		}
		Log.e(TAG, sb.toString());
	}

	/**
	 * 
	 * shifts/moves/changes the start of a span by the number of chars
	 * 
	 * 
	 * 
	 * @param index
	 *            start position of the span.
	 * @param shiftNumber
	 *            number of the char the span start must be moved
	 */
	private void shiftSpanStart(Editable instance, int index, int shiftNumber) {
		// Looks from index to the next ParagraphStyle transition and moves only the first span
		// found there. Its start is shifted by shiftNumber and its end is kept, so a span at 5 to
		// 9 shifted by 1 becomes 6 to 9.
		int maxLength = instance.length();
		int newSpanEndPosition = instance.nextSpanTransition(index, maxLength, ParagraphStyle.class);
		ParagraphStyle nextSpan[] = instance.getSpans(index, newSpanEndPosition, ParagraphStyle.class);
		if (0 < nextSpan.length) {
			ParagraphStyle span = nextSpan[0];
			int newSpanStartPosition = instance.getSpanStart(span);
			int newSpanEndPostion = instance.getSpanEnd(span);
			instance.removeSpan(span);
			instance.setSpan(span, newSpanStartPosition + shiftNumber, newSpanEndPostion, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Runs on Enter key-up in place of a normal newline insert. When the cursor is at 0 or just
	 * after a newline, nothing happens.
	 */
	private void splitParagraphOnEnter() {
		int pos = getSelectionStart();
		if (pos != 0) {
			Editable instance = getEditableText();
			if ('\n' != instance.charAt(pos - 1)) {
				removeTextChangedListener(textWatcher);
				// Each span touching the character before the cursor is replaced by two spans of
				// its class, one for each half.
				ParagraphStyle spans[] = instance.getSpans(pos - 1, pos - 1, ParagraphStyle.class);
				for (ParagraphStyle span : spans) {
					int startSpan = instance.getSpanStart(span);
					int endSpan = instance.getSpanEnd(span);
					instance.removeSpan(span);
					if (span instanceof BulletListSpan) {
						// insert "\n"
						instance.insert(pos, "\n");
						// now set a BulletSpan on the existing paragraph
						instance.setSpan(new BulletListSpan(), startSpan, pos - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						// we have a new paragraph, so set span on this too
						if (endSpan >= pos) {
							// For example, "abcd" with span 0 to 3 and the cursor at 2 becomes
							// "ab\ncd" with spans 0 to 1 and 2 to 4.
							instance.setSpan(new BulletListSpan(), pos, endSpan + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						} else {
							// When the old span ended before the cursor, the new paragraph gets an
							// empty span and the next span's start moves one right, past the
							// newline.
							instance.setSpan(new BulletListSpan(), pos, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							shiftSpanStart(instance, pos + 1, 1);
						}
					} else if (span instanceof PlainParagraphSpan) {
						instance.insert(pos, "\n");
						instance.setSpan(new PlainParagraphSpan(), startSpan, pos - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						if (endSpan >= pos) {
							instance.setSpan(new PlainParagraphSpan(), pos, endSpan + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						} else {
							instance.setSpan(new PlainParagraphSpan(), pos, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							shiftSpanStart(instance, pos + 1, 1);
						}
					}
				}// for end
				addTextChangedListener(textWatcher);
			}// if end (pos - 1)'s char is not '\n'
		}// if end position is not 0
	}

	/**
	 * Builds HTML from the paragraph spans of the text.
	 */
	public String getHtml() {
		StringBuilder sb = new StringBuilder();
		Editable instance = getEditableText();
		int length = instance.length();

		for (int i = 0; i < length; i++) {
			// Each pass writes the characters from i through the next ParagraphStyle transition
			// inclusive, HTML-encoded and with newlines left out, inside the tags of the span
			// found there. i is then set to the transition, and the loop's i++ steps past it.
			int nextSpanEndPosition = instance.nextSpanTransition(i, length, ParagraphStyle.class);
			ParagraphStyle spans[] = instance.getSpans(i, nextSpanEndPosition, ParagraphStyle.class);
			for (ParagraphStyle span : spans) {
				if (span instanceof BulletListSpan) {
					sb.append("<ul><li>");
					for (; i <= nextSpanEndPosition; i++) {
						if (i <= length - 1) {
							char c = instance.charAt(i);
							if (c != '\n') {
								sb.append(TextUtils.htmlEncode(String.valueOf(c)));
							}
						}
					}
					sb.append("</li></ul>");
				} else if (span instanceof PlainParagraphSpan) {
					sb.append("<p>");
					for (; i <= nextSpanEndPosition; i++) {
						if (i <= length - 1) {
							char c = instance.charAt(i);
							if (c != '\n') {
								sb.append(TextUtils.htmlEncode(String.valueOf(c)));
							}
						}
					}
					sb.append("</p>");
				}
				i = nextSpanEndPosition;
			}
		}// for i end
		// Adjacent bullets share one list: "<ul><li>a</li></ul><ul><li>b</li></ul>" becomes
		// "<ul><li>a</li><li>b</li></ul>".
		return sb.toString().replace("</ul><ul>", "").replace("\n", "");
	}

	public void applyListStyle() {
		applyStyle(new BulletListSpan());
	}

	public void applyParagraphStyle() {
		applyStyle(new PlainParagraphSpan());
	}

	/**
	 * Swaps the paragraph span before the cursor for the given one over the same range, switching
	 * that paragraph between bullet and plain.
	 */
	private void applyStyle(ParagraphStyle span) {
		int pos = getSelectionStart();
		Editable instance = getEditableText();
		ParagraphStyle spans[] = instance.getSpans(pos - 1, pos - 1, ParagraphStyle.class);
		for (ParagraphStyle style : spans) {
			int start = instance.getSpanStart(style);
			int end = instance.getSpanEnd(style);
			instance.removeSpan(style);
			instance.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The wrapper is mutable, so its target connection may be replaced later.
		return new EnterKeyConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class EnterKeyConnection extends InputConnectionWrapper {

		private EnterKeyConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Enter is consumed on both down and up and never reaches the keyboard's connection;
			// only key-up splits.
			boolean ret = true;
			int keyCode = event.getKeyCode();
			int action = event.getAction();
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (KeyEvent.ACTION_UP == action) {
					splitParagraphOnEnter();
				}
			} else {
				// let the super class handle everything else
				ret = super.sendKeyEvent(event);
			}
			return ret;
		}
	}// EnterKeyConnection inner class end

	/**
	 * beforeTextChanged merges spans when text is removed or replaced, onTextChanged re-anchors
	 * them around inserted text, and afterTextChanged drops empty ones.
	 */
	private class SpanWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// count is the number of characters about to go; a pure insertion has nothing to
			// merge.
			if (TextUtils.isEmpty(s) || count <= 0) {
				return;
			}
			if (!(s instanceof SpannableStringBuilder)) {
				return;
			}

			SpannableStringBuilder instance = (SpannableStringBuilder) s;
			final int len = instance.length();
			// Deleting just the last character skips merging.
			if (s.length() - start == 1) {
				return;
			}

			char leftChar = 'A';
			if (start > 0) {
				leftChar = instance.charAt(start - 1);
			}
			char cChar = instance.charAt(start);
			char rightChar;
			if (start + count < len) {
				rightChar = instance.charAt(start + count);
			} else {
				rightChar = ' ';
			}

			// Removal that starts at a newline joins two paragraphs. The span before the newline
			// is stretched to the end of the span after it, and that span is dropped, so "ab\ncd"
			// with spans 0 to 1 and 2 to 4 gets one span from 0 to 4.
			if (cChar == '\n') {
				// changing '\n'
				ParagraphStyle[] spans = instance.getSpans(start - 1, start - 1, ParagraphStyle.class);
				if (start + count < len) {
					if (rightChar != '\n') {
						// right span is exist
						ParagraphStyle[] rightSpans = instance.getSpans(start, start + count, ParagraphStyle.class);
						for (ParagraphStyle leftSpan : spans) {
							int spanStart = instance.getSpanStart(leftSpan);
							instance.removeSpan(leftSpan);
							for (ParagraphStyle rightSpan : rightSpans) {
								int end = instance.getSpanEnd(rightSpan);
								instance.removeSpan(rightSpan);
								instance.setSpan(leftSpan, spanStart, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							}// for right end
						}// for left end
					}
				}
			} else if (rightChar == '\n') {
				// The removed text is followed by a newline. The left span takes the largest end
				// among spans in the removed range, less count, so end 4 with 2 removed becomes 2.
				ParagraphStyle[] leftSpans = instance.getSpans(start - 1, start - 1, ParagraphStyle.class);
				ParagraphStyle[] rightSpans = instance.getSpans(start, start + count, ParagraphStyle.class);
				for (ParagraphStyle leftSpan : leftSpans) {
					int spanStart = instance.getSpanStart(leftSpan);
					int spanEnd = instance.getSpanEnd(leftSpan);
					ParagraphStyle expectedSpan = leftSpan;
					instance.removeSpan(leftSpan);
					for (ParagraphStyle rightSpan : rightSpans) {
						int end = instance.getSpanEnd(rightSpan);
						if (spanEnd < end) {
							spanEnd = end;
						}
						instance.removeSpan(rightSpan);
					}
					instance.setSpan(expectedSpan, spanStart, spanEnd - count, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}// for left end

			} else {
				// changing normal chars
				ParagraphStyle[] spans = instance.getSpans(start - 1, start - 1, ParagraphStyle.class);
				// Other spans inside the removed range are dropped, and the left span is set to
				// reach the furthest of their ends. The left span itself, if found there, is set
				// back to its old range.
				for (ParagraphStyle leftSpan : spans) {
					int spanStart = instance.getSpanStart(leftSpan);
					int spanEnd = instance.getSpanEnd(leftSpan);
					ParagraphStyle expectedSpan = leftSpan;
					ParagraphStyle[] rightSpans = instance.getSpans(start, start + count, ParagraphStyle.class);
					instance.removeSpan(leftSpan);
					int maxEnd = spanStart;
					for (ParagraphStyle rightSpan : rightSpans) {
						if (leftSpan == rightSpan) {
							instance.setSpan(leftSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							continue;
						}
						spanEnd = instance.getSpanEnd(rightSpan);
						if (maxEnd < spanEnd) {
							maxEnd = spanEnd;
						}
						instance.removeSpan(rightSpan);
						// Span all the descendants
						instance.setSpan(expectedSpan, spanStart, maxEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					}
				}
			}// if else end
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!(s instanceof SpannableStringBuilder)) {
				return;
			}

			SpannableStringBuilder instance = (SpannableStringBuilder) s;
			// Nothing was inserted. After a deletion at the very start, a newline now leading the
			// text is removed.
			if (count <= 0) {
				if (count == 0 && start == 0) {
					// removing the '\n' at the beginning of the text
					removeTextChangedListener(textWatcher);
					if (instance.length() > 0 && '\n' == instance.charAt(start)) {
						instance.delete(start, start + 1);
					}
					addTextChangedListener(textWatcher);
				}
				return;
			}

			// Typing at 0 into text with no spans creates a plain span from 0 to count - 1.
			if (start == 0) {
				if (instance.getSpans(0, instance.length(), ParagraphStyle.class).length == 0) {
					instance.setSpan(new PlainParagraphSpan(), 0, count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				return;
			}
			// Added characters
			final int len = instance.length();
			char leftChar = instance.charAt(start - 1);
			char rightChar;
			// At the end of the text rightChar becomes a space, so an append never counts as an
			// insert before a newline.
			if (start + count < len) {
				rightChar = instance.charAt(start + count);
			} else {
				rightChar = ' ';
			}

			ParagraphStyle[] leftSpans = instance.getSpans(start - 1, start - 1, ParagraphStyle.class);
			ParagraphStyle[] rightSpans = instance.getSpans(start, start, ParagraphStyle.class);
			// New characters between two newlines form their own paragraph: left spans move to
			// cover them from the newline before, and right spans start after them.
			if (leftChar == '\n' && rightChar == '\n') {
				for (ParagraphStyle span : leftSpans) {
					instance.removeSpan(span);
					instance.setSpan(span, start - 1, start - 1 + count, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				for (ParagraphStyle span : rightSpans) {
					int end = instance.getSpanEnd(span);
					instance.removeSpan(span);
					instance.setSpan(span, start + count, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else if (rightChar == '\n') {
				// Extend the span range to cover the new character
				for (ParagraphStyle span : leftSpans) {
					// The left span now ends on the last inserted character, and spans after the
					// insert start just past it.
					int spanStart = instance.getSpanStart(span);
					instance.removeSpan(span);
					instance.setSpan(span, spanStart, start + count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				for (ParagraphStyle span : rightSpans) {
					int end = instance.getSpanEnd(span);
					instance.removeSpan(span);
					instance.setSpan(span, start + count, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else if (leftChar == '\n') {
				for (ParagraphStyle span : leftSpans) {
					int spanStart = instance.getSpanStart(span);
					instance.removeSpan(span);
					instance.setSpan(span, spanStart, start + count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else if (start + count >= len) {
				// Append at the end: "ab" with span 0 to 1 plus "c" gives start 2 and count 1, so
				// the span becomes 0 to 2.
				for (ParagraphStyle span : leftSpans) {
					int spanStart = instance.getSpanStart(span);
					instance.removeSpan(span);
					instance.setSpan(span, spanStart, start + count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Drops zero-length paragraph spans from the cursor to the end of the text.
			for (ParagraphStyle span : s.getSpans(getSelectionStart(), s.length(), ParagraphStyle.class)) {
				if (s.getSpanStart(span) == s.getSpanEnd(span)) {
					s.removeSpan(span);
				}
			}
		}

	}
}// RichEditText end
